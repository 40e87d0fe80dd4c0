package com.jalvedex.si;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

/**
 * Opens the SDK's screens for the items of the options menu made by i.
 */
public final class N {
	private static final N instance = new N();

	private N() {
	}

	public static N getInstance() {
		return instance;
	}

	public void onMenuItemSelected(Activity activity, MenuItem item) {
		int index = item.getItemId();
		if (index >= 0 && index < i.screens.length) {
			activity.startActivity(new Intent(activity, i.screens[index]));
		}
	}
}
