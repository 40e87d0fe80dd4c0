/* Stand-in for the Facebook SDK's access token: made by the stand-in's login (LoginManager), it
 * holds the permissions granted so far and lasts while the process lives or until logOut. */
package com.facebook;

import java.util.Collections;
import java.util.Set;

public final class AccessToken
{
	private static volatile AccessToken s_current = null;

	private final String m_token;
	private final Set<String> m_permissions;

	public AccessToken(String token, Set<String> permissions)
	{
		m_token = token;
		m_permissions = Collections.unmodifiableSet(permissions);
	}

	public static AccessToken getCurrentAccessToken()
	{
		return s_current;
	}

	public static void setCurrentAccessToken(AccessToken token)
	{
		s_current = token;
	}

	public String getToken()
	{
		return m_token;
	}

	public Set<String> getPermissions()
	{
		return m_permissions;
	}
}
