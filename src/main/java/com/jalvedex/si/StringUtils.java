/*
 * isNotEmpty is true for any non-null string of at least one character; whitespace counts.
 */
package com.jalvedex.si;

public final class StringUtils {
	private StringUtils() {
	}

	public static boolean isNotEmpty(String text) {
		return text != null && text.length() > 0;
	}
}
