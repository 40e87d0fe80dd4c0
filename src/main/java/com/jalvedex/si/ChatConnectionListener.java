package com.jalvedex.si;

import com.jalvedex.core.ConnectionListener;

/**
 * A connection delegate (ConnectionDelegates.addConnectionDelegate) that is also told when the
 * connection is being made and when the chat session changes (null once the connection is lost).
 */
public interface ChatConnectionListener extends ConnectionListener {
	void onConnecting();

	void onChatSessionIDUpdated(String oldID, String newID);
}
