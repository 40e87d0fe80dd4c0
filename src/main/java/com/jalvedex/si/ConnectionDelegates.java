package com.jalvedex.si;

import com.jalvedex.core.Papaya;

/**
 * Connection delegates of the SDK's connection, held weakly. Before the SDK has started there is
 * no connection, and nothing is added or removed.
 */
public final class ConnectionDelegates {
	private ConnectionDelegates() {
	}

	public static void addConnectionDelegate(ChatConnectionListener delegate) {
		if (Papaya.papaya != null) {
			Papaya.papaya.addConnectionDelegate(delegate);
		}
	}

	public static void removeConnectionDelegate(ChatConnectionListener delegate) {
		if (Papaya.papaya != null) {
			Papaya.papaya.removeConnectionDelegate(delegate);
		}
	}
}
