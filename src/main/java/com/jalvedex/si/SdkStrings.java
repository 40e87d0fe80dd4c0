package com.jalvedex.si;

/**
 * The SDK's texts by key; each key names a string resource of the application.
 */
public final class SdkStrings {
	private SdkStrings() {
	}

	public static String getString(String key) {
		return R.string(key);
	}
}
