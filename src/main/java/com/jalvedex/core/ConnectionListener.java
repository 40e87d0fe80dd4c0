package com.jalvedex.core;

/**
 * Told when the connection to the SDK's server is made or lost (Papaya.addConnectionDelegate).
 */
public interface ConnectionListener {
	void onConnectionEstablished();

	void onConnectionLost();
}
