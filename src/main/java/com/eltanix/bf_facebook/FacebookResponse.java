/*
 * Turns the Facebook response codes below into PlatformError objects tagged "facebook". Each code
 * is an index into a message table made by splitting one slash-separated string, so codes 0 to 6
 * must keep the order of those seven messages.
 */
package com.eltanix.bf_facebook;

import com.eltanix.bf_core.error.PlatformError;

public class FacebookResponse
{
	public static final int NOT_LOGGED_IN = 0;
	public static final int PERMISSION_DENIED = 1;
	public static final int CANCELED = 2;
	public static final int REQUEST_IN_FLIGHT = 3;
	public static final int NOT_SUPPORTED = 4;
	public static final int INTERNAL_ERROR = 5;
	public static final int PLATFORM_ERROR = 6;

	// Must match above
	private static final String[] m_errorMessages = "Not Logged In/Permission Denied/Cancelled/Request In Flight/Not Supported/Internal Error/Platform Error/".split("/");
	
	/**
	 * Appends ": " and the extra text, so CANCELED with "x" gives "Cancelled: x"; the plain code
	 * is kept as the error's code.
	 */
	public static PlatformError createPlatformError(int _responseCode, String _data)
	{	 
		return new PlatformError("facebook", m_errorMessages[_responseCode] + ": " + _data, _responseCode);
	}

	public static PlatformError createPlatformError(int _responseCode)
	{	 
		return new PlatformError("facebook", m_errorMessages[_responseCode], _responseCode);
	}
}
