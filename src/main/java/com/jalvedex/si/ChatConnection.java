package com.jalvedex.si;

import com.jalvedex.core.Papaya;

/**
 * The chat connection: sends commands, chat messages and photos to the server, which passes the
 * messages on to a friend or user (kind 0) or a chatroom's members (kind 1).
 */
public final class ChatConnection extends SharedResource {
	private static final ChatConnection instance = new ChatConnection();

	private ChatConnection() {
	}

	public static ChatConnection getInstance() {
		return instance;
	}

	public void send(int cmd, Object... args) {
		Papaya.send(cmd, args);
	}

	public void sendChatMessage(ChatCard card, String text) {
		send(602, card instanceof ChatroomCard ? 1 : 0, card.uid, text);
	}

	/** The photo also goes into the card's chat as the user's. */
	public void sendPhoto(ChatCard card, byte[] data, String type) {
		FriendCard self = ChatData.getInstance().self;
		card.addMessage(self.uid, self.name, null, data);
		send(603, card instanceof ChatroomCard ? 1 : 0, card.uid, data, type);
		card.fireDataStateChanged();
	}
}
