package com.jalvedex.si;

import com.jalvedex.core.Papaya;
import com.jalvedex.core.PacketUtils;
import com.jalvedex.core.ServerResponseHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

/**
 * The user's chat data, one per start of the SDK, made when it starts: self the user, friends
 * the friends (the user first), chatrooms, strangers the other users chatted with in private,
 * openChats the open chats, groups the groups of the friend list, and privateChatUids the uids
 * whose private messages the user takes (friends' always reach the user). The server's later friend lists (600) add the new
 * friends and chatrooms and set each friend's online state.
 */
public final class ChatData extends MonitoredData implements ServerResponseHandler {
	private static ChatData instance;

	public final HashSet<Integer> privateChatUids = new HashSet<Integer>();
	public final CardList friends = new CardList(R.string("tab_friends"));
	public final CardList strangers = new CardList(null);
	public final CardList openChats = new CardList(null);
	public final ArrayList<CardList> groups = new ArrayList<CardList>();
	public FriendCard self;
	private final CardList chatrooms = new CardList(R.string("chatrooms"));
	private final Papaya papaya = Papaya.papaya;

	private ChatData() {
		groups.add(friends);
		groups.add(chatrooms);
		papaya.registerCmds(this, 600, 602, 603, 604);
		Papaya.send(600);
	}

	public static ChatData getInstance() {
		if (instance == null || instance.papaya != Papaya.papaya) {
			instance = new ChatData();
		}
		return instance;
	}

	public void closeChat(ChatCard card) {
		openChats.remove(card);
		fireDataStateChanged();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handleServerResponse(Vector<Object> packet) {
		int cmd = PacketUtils.sgetInt(packet, 0);
		if (cmd == 600) {
			if (self == null) {
				self = read(new FriendCard(), packet.subList(1, 3));
				friends.add(self);
			}
			for (Object friend : (List<Object>) packet.get(3)) {
				ChatCard card = friends.findByUID((Integer) ((List<Object>) friend).get(0));
				if (card == null) {
					card = read(new FriendCard(), (List<Object>) friend);
					friends.add(card);
				}
				card.state = (Integer) ((List<Object>) friend).get(2);
			}
			for (Object room : (List<Object>) packet.get(4)) {
				if (chatrooms.findByUID((Integer) ((List<Object>) room).get(0)) == null) {
					chatrooms.add(read(new ChatroomCard(), (List<Object>) room));
				}
			}
		} else if (cmd == 604) {
			ChatroomCard room = (ChatroomCard) chatrooms.findByUID(PacketUtils.sgetInt(packet, 1));
			room.members.clear();
			for (Object member : (List<Object>) packet.get(2)) {
				room.members.add(read(new MemberCard(), (List<Object>) member));
			}
			room.fireDataStateChanged();
		} else {
			// 602 (text) or 603 (photo): [cmd, kind, the card's uid or id, sender's uid, name, text | photo, type]
			int id = PacketUtils.sgetInt(packet, 2);
			String name = (String) packet.get(4);
			ChatCard card;
			if (PacketUtils.sgetInt(packet, 1) == 1) {
				card = chatrooms.findByUID(id);
			} else {
				card = friends.findByUID(id);
				if (card == null && privateChatUids.contains(id)) {
					card = strangers.findByUID(id);
					if (card == null) {
						card = read(new StrangerCard(), packet.subList(3, 5));
						strangers.add(card);
					}
				}
			}
			if (card == null) {
				return;
			}
			Object content = packet.get(5);
			card.addMessage(PacketUtils.sgetInt(packet, 3), name,
					cmd == 602 ? (String) content : null, cmd == 603 ? (byte[]) content : null);
			if (!openChats.contains(card)) {
				openChats.add(card);
			}
			card.fireDataStateChanged();
		}
		fireDataStateChanged();
	}

	/** Sets the card's uid or id, and name, from [uid, name, ...]. */
	private static <T extends ChatCard> T read(T card, List<Object> values) {
		card.uid = (Integer) values.get(0);
		card.name = (String) values.get(1);
		return card;
	}
}
