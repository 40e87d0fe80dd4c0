package com.jalvedex.si;

/**
 * A chatroom member. bd is carried over to a private chat with the member; the server stand-in
 * sends none.
 */
public class MemberCard extends ChatCard {
	public String bd;
}
