package com.jalvedex.social;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvedex.core.Logger;
import com.jalvedex.core.Papaya;
import com.jalvedex.core.SocialSettings;
import com.jalvedex.server.SocialServer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The user's session with the SDK's server, and the best scores the server keeps for the user.
 */
public final class PPYSession {
	private volatile String sid;
	private final Map<String, Integer> scores = new ConcurrentHashMap<String, Integer>();

	/**
	 * null until the SDK has started (PPYSocial.showSocial or one of its screens).
	 */
	public static PPYSession getInstance() {
		return Papaya.getSession();
	}

	/**
	 * Logs in with this install's secret; an install without one, or whose secret the server no
	 * longer knows, opens a new account and keeps its secret.
	 */
	public void login(Context context) {
		SharedPreferences store = context.getSharedPreferences(SocialSettings.storeName, Context.MODE_PRIVATE);
		String secret = store.getString(SocialSettings.secretName, null);
		String id = secret == null ? null : SocialServer.login(secret);
		if (id == null) {
			secret = SocialServer.register();
			store.edit().putString(SocialSettings.secretName, secret).apply();
			id = SocialServer.login(secret);
		}
		scores.putAll(SocialServer.scores(id));
		sid = id;
	}

	public String getSid() {
		return sid;
	}

	/** Ends the session when the connection is lost. */
	public void logout() {
		SocialServer.logout(sid);
		sid = null;
	}

	public boolean isLoggedIn() {
		return sid != null;
	}

	/**
	 * The best score on the leaderboard, 0 before the first.
	 */
	public int getScore(String name) {
		Integer score = scores.get(name);
		return score == null ? 0 : score;
	}

	/** While the connection is lost the server knows no session, and the score is dropped. */
	void setScore(int score, String name) {
		Integer best = SocialServer.setScore(sid, name, score);
		if (best == null) {
			Logger.e("setScore(%d, %s): no session", score, name);
			return;
		}
		scores.put(name, best);
	}
}
