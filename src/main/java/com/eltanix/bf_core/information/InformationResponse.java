/*
 * Builds PlatformErrors in the "information" domain, using the code both as the message index and
 * as the error code.
 */
package com.eltanix.bf_core.information;

import com.eltanix.bf_core.error.PlatformError;

public class InformationResponse
{
	public static final int REQUEST_IN_FLIGHT    = 0;
	public static final int SERVICES_UNAVAILABLE = 1;
	public static final int PLATFORM_ERROR       = 2;

	/**
	 * Splitting on '/' gives three messages in code order, so only codes 0 to 2 are valid indexes.
	 */
	private static final String m_errorMessages[] = "Request In Flight/Services Unavailable/Platform Error".split("/");

	public static PlatformError createError(int error)
	{
		return new PlatformError("information", m_errorMessages[error], error);
	}

	public static PlatformError createError(int error, String message)
	{
		return new PlatformError("information", m_errorMessages[error] + ": " + message, error);
	}
}
