package com.jalvedex.si;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast that is shown again with new text.
 */
public class ReusableToast {
	private final Toast toast;

	public ReusableToast(Context context, String text, int duration) {
		toast = Toast.makeText(context, text, duration);
	}

	public void setText(String text) {
		toast.setText(text);
	}

	public void show() {
		toast.show();
	}

	public void cancel() {
		toast.cancel();
	}
}
