package com.jalvedex.core;

import android.util.Log;

/**
 * The SDK's log, under the tag "SocialSdk". Messages are String.format patterns.
 */
public final class Logger {
	private static final String TAG = "SocialSdk";

	private Logger() {
	}

	public static void e(String format, Object... args) {
		Log.e(TAG, String.format(format, args));
	}

	public static void e(Throwable t, String format, Object... args) {
		Log.e(TAG, String.format(format, args), t);
	}

	public static void i(String format, Object... args) {
		Log.i(TAG, String.format(format, args));
	}
}
