/* Stand-in for the Google Mobile Ads SDK's DoubleClick interstitial (an ad service, not rebuilt).
 * Each load is logged under the tag "ads" and answered on the main thread: loaded with an ad unit
 * id, failed as an invalid request without one. Shown once, a loaded ad is a plain full-screen
 * dialog with the word "Ad"; closing it (back) ends the ad. */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.PlaceholderAd;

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
		PlaceholderAd.show(m_context, "Ad", dialog -> m_adListener.onAdClosed());
		m_adListener.onAdOpened();
	}
}
