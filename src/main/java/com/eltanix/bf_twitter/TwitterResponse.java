/*
 * Builds PlatformError values tagged "twitter", using each error code as an index into a message
 * table.
 */
package com.eltanix.bf_twitter;

import com.eltanix.bf_core.error.PlatformError;

public class TwitterResponse
{
	public static final int NOT_INSTALLED		= 0;
	public static final int REQUEST_IN_FLIGHT	= 1;
	public static final int INTERNAL_ERROR		= 2;
	public static final int PLATFORM_ERROR		= 3;

	/**
	 * String.split drops the trailing empty entry, leaving four messages indexed like the
	 * constants above, e.g. PLATFORM_ERROR (3) gives "Platform Error"; any other code throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final String m_errorMessages[] = "Not Installed/Request In Flight/Internal Error/Platform Error/".split("/");

	public static PlatformError createPlatformError(int error)
	{
		return new PlatformError("twitter", m_errorMessages[error], error);
	}

	public static PlatformError createPlatformError(int error, String message)
	{
		// The detail follows the table text, e.g. NOT_INSTALLED with "Twitter App not found" gives
		// "Not Installed: Twitter App not found".
		return new PlatformError("twitter", m_errorMessages[error] + ": " + message, error);
	}
}
