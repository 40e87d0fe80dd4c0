package com.jalvedex.si;

/**
 * A private chat with a user who is not a friend.
 */
public class StrangerCard extends ChatCard {
	public String bd;
}
