package com.jalvedex.si;

import com.jalvedex.core.ResourceUtils;

/**
 * The application's resources by name.
 */
public final class R {
	private R() {
	}

	public static String string(String name) {
		return ResourceUtils.getContext().getString(ResourceUtils.stringID(name));
	}
}
