package com.jalvedex.social;

import android.content.Context;
import android.content.Intent;

import com.jalvedex.core.Logger;
import com.jalvedex.core.Papaya;

/**
 * The SDK's entry for the game.
 */
public final class PPYSocial {
	private PPYSocial() {
	}

	/**
	 * Starts the SDK if needed and opens the social screen on the given page.
	 */
	public static void showSocial(Context context, int page) {
		Papaya.start(context);
		context.startActivity(new Intent(context, PPYSocialActivity.class)
				.putExtra("page", page)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * Sends a score for the named leaderboard. Before the SDK has started, and while its
	 * connection is lost, there is no session, and the score is dropped.
	 */
	public static void setScore(int score, String name) {
		PPYSession session = PPYSession.getInstance();
		if (session == null) {
			Logger.e("setScore(%d, %s): the SDK is not initialised", score, name);
			return;
		}
		session.setScore(score, name);
	}
}
