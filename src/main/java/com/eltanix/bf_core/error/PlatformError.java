package com.eltanix.bf_core.error;

/**
 * An error handed to the native engine: the module's domain, a message and the module's code.
 */
public class PlatformError
{
	private final String m_domain;
	private final String m_message;
	private final int m_code;
	
	public PlatformError(String domain, String message, int code)
	{
		m_domain = domain;
		m_message = message;
		m_code = code;
	}
	
	public String getDomain()
	{
		return m_domain;
	}
	
	public String getMessage()
	{
		return m_message;
	}
	
	public int getCode()
	{
		return m_code;
	}
	
	@Override
	public String toString()
	{
		return "PlatformError(" + m_domain + ", " + m_code + ", " + m_message + ")";
	}
}
