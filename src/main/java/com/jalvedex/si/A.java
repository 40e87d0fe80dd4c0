package com.jalvedex.si;

import java.util.ArrayList;

/**
 * A chat card: a friend (O), a chatroom (C), one of its members (E) or another user chatted with
 * in private (H). bc is the user's uid or the chatroom's id, be its name. Messages that arrive
 * while the card's chat is not on screen count as unread.
 */
public class A extends aA {
	/** 0: the user is offline. */
	public int state = 1;
	public int bc;
	public String be;
	final ArrayList<Message> messages = new ArrayList<Message>();
	int unread;
	boolean chatActive;

	/** A line of the chat: uid 0 for the SDK's own lines; a text or a photo's bytes. */
	static final class Message {
		final int uid;
		final String name;
		final String text;
		final byte[] photo;

		Message(int uid, String name, String text, byte[] photo) {
			this.uid = uid;
			this.name = name;
			this.text = text;
			this.photo = photo;
		}
	}

	public void setChatActive(boolean active) {
		chatActive = active;
		if (active) {
			unread = 0;
		}
	}

	public void addSelfMessage(String text) {
		O self = K.getInstance().bA;
		messages.add(new Message(self.bc, self.be, text, null));
	}

	public void addSystemMessage(String text) {
		messages.add(new Message(0, null, text, null));
	}

	void addMessage(int uid, String name, String text, byte[] photo) {
		messages.add(new Message(uid, name, text, photo));
		if (!chatActive) {
			unread++;
		}
	}

	@Override
	public String toString() {
		return be;
	}
}
