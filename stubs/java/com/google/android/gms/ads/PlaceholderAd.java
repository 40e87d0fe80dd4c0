/* Part of the Google Mobile Ads stand-in (an ad service, not rebuilt): the plain view and the plain
 * full-screen dialog that the stand-in's banners, interstitials and videos show in place of an ad. */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public final class PlaceholderAd
{
	private PlaceholderAd()
	{
	}

	/** A grey box that says what it stands for. */
	public static TextView view(Context context, String word)
	{
		TextView ad = new TextView(context);
		ad.setText(word);
		ad.setGravity(Gravity.CENTER);
		ad.setTextColor(Color.BLACK);
		ad.setBackgroundColor(Color.LTGRAY);
		return ad;
	}

	/** Shows that box on a full-screen dialog, which back closes. */
	public static void show(Context context, String word, DialogInterface.OnDismissListener onClosed)
	{
		Dialog screen = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		screen.setContentView(view(context, word));
		screen.setOnDismissListener(onClosed);
		screen.show();
	}
}
