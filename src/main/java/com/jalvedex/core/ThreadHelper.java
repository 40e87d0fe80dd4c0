package com.jalvedex.core;

import android.os.Handler;
import android.os.Looper;

public final class ThreadHelper {
	private ThreadHelper() {
	}

	/**
	 * Runs the task later on the main thread.
	 */
	public static void runInHandlerThread(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}
}
