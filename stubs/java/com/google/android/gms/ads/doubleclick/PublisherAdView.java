/* Stand-in for the Google Mobile Ads SDK's DoubleClick banner view (an ad service, not rebuilt).
 * Each call is logged under the tag "ads". A load is answered on the main thread: with an ad unit
 * id the view shows a plain box of its first size with the word "Ad" in place of an ad; without
 * one the request is invalid and the view stays empty. destroy() empties the view on the main thread
 * too, so the caller may be on any thread. */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.PlaceholderAd;

public class PublisherAdView extends FrameLayout
{
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private AdSize[] m_adSizes;
	private String m_adUnitId;

	public PublisherAdView(Context context)
	{
		super(context);
	}

	public void setAdSizes(AdSize... adSizes)
	{
		m_adSizes = adSizes;
	}

	public void setAdUnitId(String adUnitId)
	{
		m_adUnitId = adUnitId;
	}

	public void loadAd(PublisherAdRequest request)
	{
		Log.i("ads", "PublisherAdView.loadAd(" + m_adUnitId + ", " + request + ")");
		m_handler.post(() ->
		{
			removeAllViews();
			if (m_adUnitId != null && !m_adUnitId.isEmpty())
			{
				float density = getResources().getDisplayMetrics().density;
				addView(PlaceholderAd.view(getContext(), "Ad"), new LayoutParams((int)(m_adSizes[0].getWidth() * density), (int)(m_adSizes[0].getHeight() * density), Gravity.CENTER_HORIZONTAL));
			}
		});
	}

	public void pause()
	{
		Log.i("ads", "PublisherAdView.pause()");
	}

	public void resume()
	{
		Log.i("ads", "PublisherAdView.resume()");
	}

	public void destroy()
	{
		Log.i("ads", "PublisherAdView.destroy()");
		m_handler.removeCallbacksAndMessages(null);
		m_handler.post(this::removeAllViews);
	}
}
