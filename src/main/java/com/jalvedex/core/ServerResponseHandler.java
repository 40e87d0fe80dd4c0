package com.jalvedex.core;

import java.util.Vector;

/**
 * Receives the server's packets for the commands it registered with Papaya.registerCmds. A packet
 * holds the command number at index 0, then its values.
 */
public interface ServerResponseHandler {
	void handleServerResponse(Vector<Object> packet);
}
