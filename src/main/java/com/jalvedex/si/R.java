package com.jalvedex.si;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.jalvedex.core.ResourceUtils;

/**
 * The application's resources by name.
 */
public final class R {
	private R() {
	}

	/**
	 * The string resource of that name; a text that names no resource is its own string.
	 */
	public static String string(String name) {
		int id = ResourceUtils.stringID(name);
		return id == 0 ? name : ResourceUtils.getContext().getString(id);
	}

	public static View layout(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "layout", context.getPackageName());
		return LayoutInflater.from(context).inflate(id, null);
	}

	public static Drawable drawable(String name) {
		return drawable(name, false);
	}

	/**
	 * With system, the platform's drawable of that name where the application has none.
	 */
	public static Drawable drawable(String name, boolean system) {
		Context context = ResourceUtils.getContext();
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		if (id == 0 && system) {
			id = context.getResources().getIdentifier(name, "drawable", "android");
		}
		return context.getResources().getDrawable(id);
	}
}
