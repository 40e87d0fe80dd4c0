package com.jalvedex.si;

import com.jalvedex.core.Papaya;
import com.jalvedex.core.PacketUtils;
import com.jalvedex.core.ServerResponseHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

/**
 * The user's chat data, one per start of the SDK, made when it starts: bA the
 * user, bt the friends (the user first), chatrooms, by the other users chatted with in private,
 * bw the open chats, bz the groups of the friend list, and bB the uids whose private messages the
 * user takes (friends' always reach the user). The server's later friend lists (600) add the new
 * friends and chatrooms and set each friend's online state.
 */
public final class K extends aA implements ServerResponseHandler {
	private static K instance;

	public final HashSet<Integer> bB = new HashSet<Integer>();
	public final B bt = new B(R.string("tab_friends"));
	public final B by = new B(null);
	public final B bw = new B(null);
	public final ArrayList<B> bz = new ArrayList<B>();
	public O bA;
	private final B chatrooms = new B(R.string("chatrooms"));
	private final Papaya papaya = Papaya.papaya;

	private K() {
		bz.add(bt);
		bz.add(chatrooms);
		papaya.registerCmds(this, 600, 602, 603, 604);
		Papaya.send(600);
	}

	public static K getInstance() {
		if (instance == null || instance.papaya != Papaya.papaya) {
			instance = new K();
		}
		return instance;
	}

	public void closeChat(A card) {
		bw.remove(card);
		fireDataStateChanged();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handleServerResponse(Vector<Object> packet) {
		int cmd = PacketUtils.sgetInt(packet, 0);
		if (cmd == 600) {
			if (bA == null) {
				bA = read(new O(), packet.subList(1, 3));
				bt.add(bA);
			}
			for (Object friend : (List<Object>) packet.get(3)) {
				A card = bt.findByUID((Integer) ((List<Object>) friend).get(0));
				if (card == null) {
					card = read(new O(), (List<Object>) friend);
					bt.add(card);
				}
				card.state = (Integer) ((List<Object>) friend).get(2);
			}
			for (Object room : (List<Object>) packet.get(4)) {
				if (chatrooms.findByUID((Integer) ((List<Object>) room).get(0)) == null) {
					chatrooms.add(read(new C(), (List<Object>) room));
				}
			}
		} else if (cmd == 604) {
			C room = (C) chatrooms.findByUID(PacketUtils.sgetInt(packet, 1));
			room.bb.clear();
			for (Object member : (List<Object>) packet.get(2)) {
				room.bb.add(read(new E(), (List<Object>) member));
			}
			room.fireDataStateChanged();
		} else {
			// 602 (text) or 603 (photo): [cmd, kind, the card's uid or id, sender's uid, name, text | photo, type]
			int id = PacketUtils.sgetInt(packet, 2);
			String name = (String) packet.get(4);
			A card;
			if (PacketUtils.sgetInt(packet, 1) == 1) {
				card = chatrooms.findByUID(id);
			} else {
				card = bt.findByUID(id);
				if (card == null && bB.contains(id)) {
					card = by.findByUID(id);
					if (card == null) {
						card = read(new H(), packet.subList(3, 5));
						by.add(card);
					}
				}
			}
			if (card == null) {
				return;
			}
			Object content = packet.get(5);
			card.addMessage(PacketUtils.sgetInt(packet, 3), name,
					cmd == 602 ? (String) content : null, cmd == 603 ? (byte[]) content : null);
			if (!bw.contains(card)) {
				bw.add(card);
			}
			card.fireDataStateChanged();
		}
		fireDataStateChanged();
	}

	/** Sets the card's uid or id, and name, from [uid, name, ...]. */
	private static <T extends A> T read(T card, List<Object> values) {
		card.bc = (Integer) values.get(0);
		card.be = (String) values.get(1);
		return card;
	}
}
