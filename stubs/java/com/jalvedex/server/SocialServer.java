package com.jalvedex.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.Vector;
import java.util.function.Consumer;

/**
 * Stand-in for the social SDK's server, which cannot be had: it runs in the app's own process and
 * keeps its accounts, sessions, best scores, friends and chatrooms in memory for as long as the
 * process lives. It passes chat messages and photos on to the sessions connected to it, and keeps
 * none; it tells them when their friends come online or go offline, and of new friends and
 * chatrooms. It serves no web pages and no images, and it offers no payment. Friends are made and
 * chatrooms opened on the SDK's web pages, which are not served: befriend and openChatroom do
 * that work here.
 */
public final class SocialServer {
	private static final class Account {
		final int uid;
		final String name;
		final Map<String, Integer> scores = new HashMap<String, Integer>();
		final Set<Integer> friends = new TreeSet<Integer>();

		Account(int uid, String name) {
			this.uid = uid;
			this.name = name;
		}
	}

	private static final Map<String, Account> secrets = new HashMap<String, Account>();
	private static final List<Account> accounts = new ArrayList<Account>();
	private static final Map<String, Account> sessions = new HashMap<String, Account>();
	private static final Map<String, Consumer<Vector<Object>>> clients = new HashMap<String, Consumer<Vector<Object>>>();
	private static final List<String> rooms = new ArrayList<String>();
	private static final List<Set<Integer>> members = new ArrayList<Set<Integer>>();

	private SocialServer() {
	}

	/** Opens an account; the secret returned logs in to it. */
	public static String register() {
		return register(null);
	}

	/** Opens an account under the name, or "user" and its uid without one. */
	public static synchronized String register(String name) {
		int uid = accounts.size() + 1;
		Account account = new Account(uid, name == null ? "user" + uid : name);
		accounts.add(account);
		String secret = UUID.randomUUID().toString();
		secrets.put(secret, account);
		return secret;
	}

	/** A new session id, or null for a secret that opens no account. */
	public static synchronized String login(String secret) {
		Account account = secrets.get(secret);
		if (account == null) {
			return null;
		}
		String sid = UUID.randomUUID().toString();
		sessions.put(sid, account);
		return sid;
	}

	/**
	 * Keeps the session's connection open: what others send to its account reaches the client
	 * from now on, and its account counts as online; its friends are told.
	 */
	public static synchronized void connect(String sid, Consumer<Vector<Object>> client) {
		clients.put(sid, client);
		tell(sessions.get(sid).friends);
	}

	/** Ends the session and its connection; its friends are told. */
	public static synchronized void logout(String sid) {
		clients.remove(sid);
		tell(sessions.remove(sid).friends);
	}

	/** Makes the accounts of two sessions friends, and tells both. */
	public static synchronized void befriend(String sid, String otherSid) {
		sessions.get(sid).friends.add(sessions.get(otherSid).uid);
		sessions.get(otherSid).friends.add(sessions.get(sid).uid);
		tell(Arrays.asList(sessions.get(sid).uid, sessions.get(otherSid).uid));
	}

	/** Opens a chatroom, and tells every connected session; answers its id. */
	public static synchronized int openChatroom(String name) {
		rooms.add(name);
		members.add(new LinkedHashSet<Integer>());
		tell(null);
		return rooms.size();
	}

	/** The best score of the session's account on each leaderboard it has played. */
	public static synchronized Map<String, Integer> scores(String sid) {
		return new HashMap<String, Integer>(sessions.get(sid).scores);
	}

	/**
	 * Keeps the score if it beats the account's best on that leaderboard; answers the best, or
	 * null, an error, for an unknown or missing session.
	 */
	public static synchronized Integer setScore(String sid, String board, int score) {
		Account account = sessions.get(sid);
		if (account == null) {
			return null;
		}
		Map<String, Integer> best = account.scores;
		Integer old = best.get(board);
		if (old == null || score > old) {
			best.put(board, score);
		}
		return best.get(board);
	}

	/**
	 * A numbered command from a session: [cmd, values...]. Answers, or null for none:
	 * <ul>
	 * <li>321 (an image's version: type, id): [24, type, id, version]; as no image is ever stored
	 * here, each is at its first version, 0.</li>
	 * <li>600 (friends): [600, uid, name, [[friend uid, name, 1 if online else 0]...],
	 * [[chatroom id, name]...]]; the connected sessions of an account get it unasked when a friend
	 * comes online or goes offline, a friend is made or a chatroom opened.</li>
	 * <li>601 (remove a friend: uid): no answer; neither is the other's friend any longer.</li>
	 * <li>602 (text) and 603 (photo: bytes, file type), each to a kind (0: a user, 1: a
	 * chatroom) and that user's uid or the chatroom's id: no answer; the other sessions of the
	 * user, or of the chatroom's other members, get [cmd, kind, the sender's uid or the chatroom's
	 * id, the sender's uid, the sender's name, the text or the photo's values].</li>
	 * <li>604 (join a chatroom: id): [604, id, [[member uid, name]...]].</li>
	 * </ul>
	 * Other commands, and those of an unknown session, get no answer.
	 */
	public static synchronized Vector<Object> send(String sid, Vector<Object> packet) {
		Account from = sessions.get(sid);
		int cmd = from == null ? 0 : (Integer) packet.get(0);
		switch (cmd) {
		case 321:
			return packet(24, packet.get(1), packet.get(2), 0);
		case 600:
			return friends(from);
		case 601:
			int uid = (Integer) packet.get(1);
			from.friends.remove(uid);
			accounts.get(uid - 1).friends.remove(from.uid);
			return null;
		case 602:
		case 603:
			int kind = (Integer) packet.get(1);
			int to = (Integer) packet.get(2);
			Set<Integer> recipients = kind == 0 ? Collections.singleton(to) : members.get(to - 1);
			Vector<Object> message = packet(cmd, kind, kind == 0 ? from.uid : to, from.uid, from.name);
			message.addAll(packet.subList(3, packet.size()));
			for (Map.Entry<String, Consumer<Vector<Object>>> client : clients.entrySet()) {
				Account account = sessions.get(client.getKey());
				if (!client.getKey().equals(sid) && recipients.contains(account.uid)
						&& (kind == 0 || account != from)) {
					client.getValue().accept(message);
				}
			}
			return null;
		case 604:
			int room = (Integer) packet.get(1);
			members.get(room - 1).add(from.uid);
			Vector<Object> list = new Vector<Object>();
			for (int member : members.get(room - 1)) {
				list.add(packet(member, accounts.get(member - 1).name));
			}
			return packet(604, room, list);
		default:
			return null;
		}
	}

	private static Vector<Object> friends(Account account) {
		Vector<Object> friends = new Vector<Object>();
		for (int uid : account.friends) {
			Account friend = accounts.get(uid - 1);
			friends.add(packet(uid, friend.name, online(friend) ? 1 : 0));
		}
		Vector<Object> chatrooms = new Vector<Object>();
		for (int id = 1; id <= rooms.size(); id++) {
			chatrooms.add(packet(id, rooms.get(id - 1)));
		}
		return packet(600, account.uid, account.name, friends, chatrooms);
	}

	/** Sends the connected sessions of those accounts (null: all) their answer to 600. */
	private static void tell(Collection<Integer> uids) {
		for (Map.Entry<String, Consumer<Vector<Object>>> client : clients.entrySet()) {
			Account account = sessions.get(client.getKey());
			if (uids == null || uids.contains(account.uid)) {
				client.getValue().accept(friends(account));
			}
		}
	}

	private static boolean online(Account account) {
		for (String sid : clients.keySet()) {
			if (sessions.get(sid) == account) {
				return true;
			}
		}
		return false;
	}

	private static Vector<Object> packet(Object... values) {
		return new Vector<Object>(Arrays.asList(values));
	}

	/** The page where the user pays: none, as no payment is available here. */
	public static String paymentUrl() {
		return null;
	}
}
