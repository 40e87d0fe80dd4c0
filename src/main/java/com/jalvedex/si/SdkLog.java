/*
 * Hands SDK errors to Logger, passing the message as the argument of a "%s" format so its percent
 * signs stay literal.
 */
package com.jalvedex.si;

import com.jalvedex.core.Logger;

public final class SdkLog {
	private SdkLog() {
	}

	/** The SDK's error log. */
	public static final class Errors {
		private Errors() {
		}

		public static void e(Throwable t, String message) {
			Logger.e(t, "%s", message);
		}
	}
}
