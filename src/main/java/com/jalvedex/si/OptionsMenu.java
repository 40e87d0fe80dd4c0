/*
 * Pairs screens and titles by index: createOptionsMenu adds each item with that index as both its
 * id and its order, and with the looked-up title.
 */
package com.jalvedex.si;

import android.view.Menu;

import com.jalvedex.social.PPYSocialActivity;
import com.jalvedex.social.PPYSocialAppsActivity;
import com.jalvedex.social.PPYSocialFriendsActivity;
import com.jalvedex.social.PPYSocialLocationActivity;
import com.jalvedex.social.PPYSocialMoreActivity;

/**
 * The options menu of the SDK's screens: one item per screen, its id the index in screens.
 */
public final class OptionsMenu {
	static final Class<?>[] screens = { PPYSocialActivity.class, PPYSocialAppsActivity.class,
			PPYSocialMoreActivity.class, PPYSocialLocationActivity.class, PPYSocialFriendsActivity.class };
	/**
	 * Must keep the same length and order as screens; each name goes through R.string, which shows
	 * the name itself when no string resource has it.
	 */
	private static final String[] titles = { "tab_social", "tab_apps", "tab_more", "tab_location", "tab_friends" };

	private OptionsMenu() {
	}

	public static void createOptionsMenu(Menu menu) {
		for (int index = 0; index < screens.length; index++) {
			menu.add(Menu.NONE, index, index, R.string(titles[index]));
		}
	}
}
