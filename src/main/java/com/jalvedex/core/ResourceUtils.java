package com.jalvedex.core;

import android.content.Context;

/**
 * Looks up the application's resources by name, so the SDK needs no generated R of its own.
 */
public final class ResourceUtils {
	private static Context context;

	private ResourceUtils() {
	}

	public static void setup(Context c) {
		context = c.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * 0 when the application has no string of that name.
	 */
	public static int stringID(String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
