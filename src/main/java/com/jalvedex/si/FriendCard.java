package com.jalvedex.si;

/**
 * A friend's chat card, or the user's own (ChatData.self).
 */
public class FriendCard extends ChatCard {
}
