package com.jalvedex.si;

import com.jalvedex.core.Logger;

public final class l {
	private l() {
	}

	/** The SDK's error log. */
	public static final class a {
		private a() {
		}

		public static void e(Throwable t, String message) {
			Logger.e(t, "%s", message);
		}
	}
}
