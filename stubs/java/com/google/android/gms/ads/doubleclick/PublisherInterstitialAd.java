/* Stand-in for the Google Mobile Ads SDK's DoubleClick interstitial (an ad service, not rebuilt).
 * Each load is logged under the tag "ads" and answered on the main thread: loaded with an ad unit
 * id, failed as an invalid request without one. Shown once, a loaded ad is a plain full-screen
 * dialog with the word "Ad"; closing it (back) ends the ad. */
package com.google.android.gms.ads.doubleclick;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class PublisherInterstitialAd
{
	private final Context m_context;
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private AdListener m_adListener;
	private String m_adUnitId;
	private boolean m_loaded;

	public PublisherInterstitialAd(Context context)
	{
		m_context = context;
	}

	public void setAdListener(AdListener adListener)
	{
		m_adListener = adListener;
	}

	public void setAdUnitId(String adUnitId)
	{
		m_adUnitId = adUnitId;
	}

	public void loadAd(PublisherAdRequest request)
	{
		Log.i("ads", "PublisherInterstitialAd.loadAd(" + m_adUnitId + ", " + request + ")");
		m_handler.post(() ->
		{
			if (m_adUnitId == null || m_adUnitId.isEmpty())
			{
				m_adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			}
			else
			{
				m_loaded = true;
				m_adListener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded()
	{
		return m_loaded;
	}

	public void show()
	{
		m_loaded = false;
		TextView ad = new TextView(m_context);
		ad.setText("Ad");
		ad.setGravity(Gravity.CENTER);
		ad.setTextColor(Color.BLACK);
		ad.setBackgroundColor(Color.LTGRAY);
		Dialog screen = new Dialog(m_context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		screen.setContentView(ad);
		screen.setOnDismissListener(dialog -> m_adListener.onAdClosed());
		screen.show();
		m_adListener.onAdOpened();
	}
}
