package com.jalvedex.si;

public final class aG {
	private aG() {
	}

	public static boolean isNotEmpty(String text) {
		return text != null && text.length() > 0;
	}
}
