/* Stand-in for the Facebook SDK's answer to a Graph request: the Graph stand-in's JSON, or its error. */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse
{
	public enum PagingDirection
	{
		NEXT
	}

	private final JSONObject m_json;
	private final FacebookRequestError m_error;

	GraphResponse(JSONObject json, FacebookRequestError error)
	{
		m_json = json;
		m_error = error;
	}

	public JSONObject getJSONObject()
	{
		return m_json;
	}

	public FacebookRequestError getError()
	{
		return m_error;
	}

	/** The stand-in graph's lists fit on one page, so there is no other page. */
	public GraphRequest getRequestForPagedResults(PagingDirection direction)
	{
		return null;
	}
}
