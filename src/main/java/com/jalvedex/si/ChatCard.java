package com.jalvedex.si;

import java.util.ArrayList;

/**
 * A chat card: a friend (FriendCard), a chatroom (ChatroomCard), one of its members (MemberCard)
 * or another user chatted with in private (StrangerCard). uid is the user's uid or the chatroom's
 * id, name its name. Messages that arrive while the card's chat is not on screen count as unread.
 */
public class ChatCard extends MonitoredData {
	/** 0: the user is offline. */
	public int state = 1;
	public int uid;
	public String name;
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
		FriendCard self = ChatData.getInstance().self;
		messages.add(new Message(self.uid, self.name, text, null));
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
		return name;
	}
}
