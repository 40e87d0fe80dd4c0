package com.eltanix.android.debug;

import android.util.Log;

/**
 * Static wrappers over android.util.Log. The one-argument forms use the tag "game", and every call
 * is gated by LOG_ENABLED.
 */
public class BFSDebug {
	/**
	 * This is a compile-time constant, so setting it to false lets javac drop each guarded Log
	 * call. Callers still evaluate their arguments, including any string concatenation.
	 */
	public static final boolean LOG_ENABLED = true;
	/**
	 * This is the default tag for the overloads that take no tag. Filter LogCat on it to see their
	 * output.
	 */
	private static final String TAG = "game";
	
	/**
	 * Prints message to LogCat with tag = 'game', level = 'error'.
	 * @param msg The string to log.
	 */
	public static final void e(String msg) {
		// The short overloads forward to the tagged overload below, so the flag is checked a
		// second time there. That costs nothing when it is constant.
		if (LOG_ENABLED) {
			BFSDebug.e(TAG, msg);
		}
	}
	
	/**
	 * Prints message to LogCat with the given tag, level = 'error'.
	 * @param tag The tag to log.
	 * @param msg The string to log.
	 */
	public static final void e(String tag, String msg) {
		if (LOG_ENABLED) {
			Log.e(tag, msg);
		}
	}
	
	/**
	 * Prints message to LogCat with tag = 'game', level = 'error'.
	 * @param msg The string to log.
	 * @param tr The exception to log.
	 */
	public static final void e(String msg, Throwable tr) {
		// The Throwable is passed through to Log, which appends its stack trace after the message.
		if (LOG_ENABLED) {
			BFSDebug.e(TAG, msg, tr);
		}
	}
	
	/**
	 * Prints message to LogCat with level = 'error'.
	 * @param tag The tag to log.
	 * @param msg The string to log.
	 * @param tr The exception to log.
	 */
	public static final void e(String tag, String msg, Throwable tr) {
		if (LOG_ENABLED) {
			Log.e(tag, msg, tr);
		}
	}


	/**
	 * Prints message to LogCat with tag = 'game', level = 'info'.
	 * @param msg The string to log.
	 */
	public static final void i(String msg) {
		if (LOG_ENABLED) {
			BFSDebug.i(TAG, msg);
		}
	}
	
	/**
	 * Prints message to LogCat with the given tag, level = 'info'.
	 * @param tag The tag to log.
	 * @param msg The string to log.
	 */
	public static final void i(String tag, String msg) {
		if (LOG_ENABLED) {
			Log.i(tag, msg);
		}
	}
	
	/**
	 * Prints message to LogCat with tag = 'game', level = 'info'.
	 * @param msg The string to log.
	 * @param tr The exception to log.
	 */
	public static final void i(String msg, Throwable tr) {
		if (LOG_ENABLED) {
			BFSDebug.i(TAG, msg, tr);
		}
	}
	
	/**
	 * Prints message to LogCat with level = 'info'.
	 * @param tag The tag to log.
	 * @param msg The string to log.
	 * @param tr The exception to log.
	 */
	public static final void i(String tag, String msg, Throwable tr) {
		if (LOG_ENABLED) {
			Log.i(tag, msg, tr);
		}
	}
	

	/**
	 * Prints message to LogCat with tag = 'game', level = 'warning'.
	 * @param msg The string to log.
	 */
	public static final void w(String msg) {
		if (LOG_ENABLED) {
			BFSDebug.w(TAG, msg);
		}
	}
	
	/**
	 * Prints message to LogCat with the given tag, level = 'warning'.
	 * @param tag The tag to log.
	 * @param msg The string to log.
	 */
	public static final void w(String tag, String msg) {
		if (LOG_ENABLED) {
			Log.w(tag, msg);
		}
	}
	
	/**
	 * Prints message to LogCat with tag = 'game', level = 'warning'.
	 * @param msg The string to log.
	 * @param tr The exception to log.
	 */
	public static final void w(String msg, Throwable tr) {
		if (LOG_ENABLED) {
			BFSDebug.w(TAG, msg, tr);
		}
	}
	
	/**
	 * Prints message to LogCat with level = 'warning'.
	 * @param tag The tag to log.
	 * @param msg The string to log.
	 * @param tr The exception to log.
	 */
	public static final void w(String tag, String msg, Throwable tr) {
		if (LOG_ENABLED) {
			Log.w(tag, msg, tr);
		}
	}
	

	/**
	 * Prints message to LogCat with tag = 'game', level = 'verbose'.
	 * @param msg The string to log.
	 */
	public static final void v(String msg) {
		if (LOG_ENABLED) {
			BFSDebug.v(TAG, msg);
		}
	}
	
	/**
	 * Prints message to LogCat with the given tag, level = 'verbose'.
	 * @param tag The tag to log.
	 * @param msg The string to log.
	 */
	public static final void v(String tag, String msg) {
		if (LOG_ENABLED) {
			Log.v(tag, msg);
		}
	}
	
	/**
	 * Prints message to LogCat with tag = 'game', level = 'verbose'.
	 * @param msg The string to log.
	 * @param tr The exception to log.
	 */
	public static final void v(String msg, Throwable tr) {
		if (LOG_ENABLED) {
			BFSDebug.v(TAG, msg, tr);
		}
	}
	
	/**
	 * Prints message to LogCat with level = 'verbose'.
	 * @param tag The tag to log.
	 * @param msg The string to log.
	 * @param tr The exception to log.
	 */
	public static final void v(String tag, String msg, Throwable tr) {
		if (LOG_ENABLED) {
			Log.v(tag, msg, tr);
		}
	}
	

	/**
	 * Prints message to LogCat with tag = 'game', level = 'debug'.
	 * @param msg The string to log.
	 */
	public static final void d(String msg) {
		if (LOG_ENABLED) {
			BFSDebug.d(TAG, msg);
		}
	}
	
	/**
	 * Prints message to LogCat with the given tag, level = 'debug'.
	 * @param tag The tag to log.
	 * @param msg The string to log.
	 */
	public static final void d(String tag, String msg) {
		if (LOG_ENABLED) {
			Log.d(tag, msg);
		}
	}
	
	/**
	 * Prints message to LogCat with tag = 'game', level = 'debug'.
	 * @param msg The string to log.
	 * @param tr The exception to log.
	 */
	public static final void d(String msg, Throwable tr) {
		if (LOG_ENABLED) {
			BFSDebug.d(TAG, msg, tr);
		}
	}
	
	/**
	 * Prints message to LogCat with level = 'debug'.
	 * @param tag The tag to log.
	 * @param msg The string to log.
	 * @param tr The exception to log.
	 */
	public static final void d(String tag, String msg, Throwable tr) {
		if (LOG_ENABLED) {
			Log.d(tag, msg, tr);
		}
	}
}
