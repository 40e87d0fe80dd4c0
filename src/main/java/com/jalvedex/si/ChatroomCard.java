package com.jalvedex.si;

/**
 * A chatroom's card. privateChatAllowed: its members may chat in private with the user; canKick:
 * the user may kick members out; members: its members (MemberCard), as the server gave them when
 * the user joined. The user joins when the chatroom's chat comes on screen.
 */
public class ChatroomCard extends ChatCard {
	public boolean privateChatAllowed;
	public boolean canKick;
	public final CardList members = new CardList(null);

	@Override
	public void setChatActive(boolean active) {
		if (active && !chatActive) {
			ChatConnection.getInstance().send(604, uid);
		}
		super.setChatActive(active);
	}
}
