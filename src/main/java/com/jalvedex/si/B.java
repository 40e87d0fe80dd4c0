package com.jalvedex.si;

import java.util.ArrayList;

/**
 * A list of chat cards; those of the friend list have a title.
 */
public class B extends ArrayList<A> {
	final String title;

	B(String title) {
		this.title = title;
	}

	/** The card of that uid or id, or null. */
	public A findByUID(int uid) {
		for (A card : this) {
			if (card.bc == uid) {
				return card;
			}
		}
		return null;
	}
}
