package com.jalvedex.server;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

/**
 * Stand-in for the social SDK's server, which cannot be had: it runs in the app's own process and
 * keeps its accounts, sessions and best scores in memory for as long as the process lives. It
 * serves no web pages and no images, and it offers no payment.
 */
public final class SocialServer {
	private static final Map<String, Map<String, Integer>> scores = new HashMap<String, Map<String, Integer>>();
	private static final Map<String, String> sessions = new HashMap<String, String>();

	private SocialServer() {
	}

	/** Opens an account; the secret returned logs in to it. */
	public static synchronized String register() {
		String secret = UUID.randomUUID().toString();
		scores.put(secret, new HashMap<String, Integer>());
		return secret;
	}

	/** A new session id, or null for a secret that opens no account. */
	public static synchronized String login(String secret) {
		if (!scores.containsKey(secret)) {
			return null;
		}
		String sid = UUID.randomUUID().toString();
		sessions.put(sid, secret);
		return sid;
	}

	/** The best score of the session's account on each leaderboard it has played. */
	public static synchronized Map<String, Integer> scores(String sid) {
		return new HashMap<String, Integer>(scores.get(sessions.get(sid)));
	}

	/** Keeps the score if it beats the account's best on that leaderboard; answers the best. */
	public static synchronized int setScore(String sid, String board, int score) {
		Map<String, Integer> best = scores.get(sessions.get(sid));
		Integer old = best.get(board);
		if (old == null || score > old) {
			best.put(board, score);
		}
		return best.get(board);
	}

	/**
	 * A numbered command: [cmd, values...]. Answers 321 (an image's version: type, id) with
	 * [24, type, id, version]; as no image is ever stored here, each is at its first version, 0.
	 * Other commands get no answer.
	 */
	public static synchronized Vector<Object> send(String sid, Vector<Object> packet) {
		if (!sessions.containsKey(sid) || !Integer.valueOf(321).equals(packet.get(0))) {
			return null;
		}
		Vector<Object> answer = new Vector<Object>();
		answer.add(24);
		answer.add(packet.get(1));
		answer.add(packet.get(2));
		answer.add(0);
		return answer;
	}

	/** The page where the user pays: none, as no payment is available here. */
	public static String paymentUrl() {
		return null;
	}
}
