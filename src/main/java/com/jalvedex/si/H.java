package com.jalvedex.si;

/**
 * A private chat with a user who is not a friend.
 */
public class H extends A {
	public String bd;
}
