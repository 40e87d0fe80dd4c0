package com.eltanix.bf_ui;

import com.eltanix.bf_core.error.PlatformError;

public class UIResponse
{
	/* UI response code if the UI request cannot be fulfilled because a request is already in flight. */
	public static final int REQUEST_IN_FLIGHT = 1;

	/* UI response code if the UI request is canceled. */
	public static final int CANCELED = 2;

	/* UI response code if the UI request comes back with a bad result */
	public static final int INTERNAL_ERROR = 3;

	/**
	 * Wraps a reason code, one of the constants above, in a PlatformError with the "ui" domain.
	 */
	public static PlatformError createError(int reason, String what)
	{
		return new PlatformError("ui", what, reason);
	}

}
