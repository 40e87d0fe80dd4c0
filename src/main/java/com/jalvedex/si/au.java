package com.jalvedex.si;

import com.jalvedex.core.Papaya;

/**
 * Connection delegates of the SDK's connection, held weakly. Before the SDK has started there is
 * no connection, and nothing is added or removed.
 */
public final class au {
	private au() {
	}

	public static void addConnectionDelegate(aJ delegate) {
		if (Papaya.papaya != null) {
			Papaya.papaya.addConnectionDelegate(delegate);
		}
	}

	public static void removeConnectionDelegate(aJ delegate) {
		if (Papaya.papaya != null) {
			Papaya.papaya.removeConnectionDelegate(delegate);
		}
	}
}
