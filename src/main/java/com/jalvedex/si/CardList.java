package com.jalvedex.si;

import java.util.ArrayList;

/**
 * A list of chat cards; those of the friend list have a title.
 */
public class CardList extends ArrayList<ChatCard> {
	final String title;

	CardList(String title) {
		this.title = title;
	}

	/** The card of that uid or id, or null. */
	public ChatCard findByUID(int uid) {
		for (ChatCard card : this) {
			if (card.uid == uid) {
				return card;
			}
		}
		return null;
	}
}
