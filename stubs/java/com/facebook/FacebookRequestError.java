/* Stand-in for the Facebook SDK's error of a Graph request: the Graph stand-in's message. */
package com.facebook;

public final class FacebookRequestError
{
	private final String m_message;

	FacebookRequestError(String message)
	{
		m_message = message;
	}

	public String getErrorMessage()
	{
		return m_message;
	}
}
