/*
 * Wraps a deep-link URI in an object whose fields are all filled once, in the constructor, and
 * never changed by this class. A Uri and a URL string take the same route, since the string is
 * parsed with Uri.parse first. The scheme and host are run through Uri.decode, the other parts are
 * stored as Uri returns them, and the query is flattened into a name/value array.
 */
package com.eltanix.bf_core.application;

import android.net.Uri;

public class DeepLinkData
{
	public DeepLinkData(Uri uri)
	{
		buildDeepLinkDataFromUri(uri);
	}
	
	public DeepLinkData(String url)
	{
		buildDeepLinkDataFromUri(Uri.parse(url));
	}
	
	private void buildDeepLinkDataFromUri(Uri uri)
	{
		m_url = uri.toString();
		m_scheme = Uri.decode(uri.getScheme());
		m_host = Uri.decode(uri.getHost());
		// The path, its segments, the query, its parameters and the fragment come back decoded.
		m_path = uri.getPath();
		m_pathComponents = uri.getPathSegments().toArray(new String[uri.getPathSegments().size()]);
		m_queryString = uri.getQuery();
		// Two slots per distinct parameter name: "?a=1&b=2" gives ["a", "1", "b", "2"]. A repeated
		// name appears once, with the first value getQueryParameter finds.
		m_queryParameters = new String[uri.getQueryParameterNames().size() * 2];
		int index = 0;
		for(String parameter : uri.getQueryParameterNames())
		{
			m_queryParameters[index++] = parameter;
			m_queryParameters[index++] = uri.getQueryParameter(parameter);
		}
		m_fragment = uri.getFragment();
	}
	
	public String getFragment()
	{
		return m_fragment;
	}
	
	public String getHost()
	{
		return m_host;
	}
	
	public String getPath()
	{
		return m_path;
	}
	
	public String[] getPathComponents()
	{
		// Returns the stored array itself, so a caller's changes show in later calls and in the
		// public field.
		return m_pathComponents;
	}
	
	public String[] getQueryParameters()
	{
		return m_queryParameters;
	}
	
	public String getQueryString()
	{
		return m_queryString;
	}
	
	public String getScheme()
	{
		return m_scheme;
	}
	
	public String getUrl()
	{
		return m_url;
	}
	
	public String m_url;
	public String m_host;
	public String m_path;
	public String[] m_pathComponents;
	public String m_queryString;
	public String m_fragment;
	public String m_scheme;
	public String[] m_queryParameters;
}
