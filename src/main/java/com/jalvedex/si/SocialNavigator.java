package com.jalvedex.si;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.jalvedex.core.Papaya;
import com.jalvedex.social.PPYSocialActivity;

/**
 * Opens the SDK's screens for the items of the options menu made by OptionsMenu, and users' home
 * pages.
 */
public final class SocialNavigator {
	private static final SocialNavigator instance = new SocialNavigator();
	private final SharedResource webCache = new SharedResource();

	private SocialNavigator() {
	}

	public static SocialNavigator getInstance() {
		return instance;
	}

	public boolean isInitialized() {
		return Papaya.papaya != null;
	}

	public SharedResource getWebCache() {
		return webCache;
	}

	public void onMenuItemSelected(Activity activity, MenuItem item) {
		int index = item.getItemId();
		if (index >= 0 && index < OptionsMenu.screens.length) {
			activity.startActivity(new Intent(activity, OptionsMenu.screens[index]));
		}
	}

	/** The user's home page on the social screen. */
	public void showHome(Activity activity, int uid) {
		activity.startActivity(new Intent(activity, PPYSocialActivity.class).putExtra("uid", uid));
	}
}
