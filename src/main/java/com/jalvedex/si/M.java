package com.jalvedex.si;

import com.jalvedex.core.Papaya;

/**
 * The chat connection: sends commands, chat messages and photos to the server, which passes the
 * messages on to a friend or user (kind 0) or a chatroom's members (kind 1).
 */
public final class M extends Y {
	private static final M instance = new M();

	private M() {
	}

	public static M getInstance() {
		return instance;
	}

	public void send(int cmd, Object... args) {
		Papaya.send(cmd, args);
	}

	public void sendChatMessage(A card, String text) {
		send(602, card instanceof C ? 1 : 0, card.bc, text);
	}

	/** The photo also goes into the card's chat as the user's. */
	public void sendPhoto(A card, byte[] data, String type) {
		O self = K.getInstance().bA;
		card.addMessage(self.bc, self.be, null, data);
		send(603, card instanceof C ? 1 : 0, card.bc, data, type);
		card.fireDataStateChanged();
	}
}
