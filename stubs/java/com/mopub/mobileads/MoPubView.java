/* Stand-in for the MoPub SDK's banner view (com.mopub.mobileads.MoPubView; an ad service these
 * machines cannot reach). loadAd writes the request to the device log under the tag "MoPub" where
 * the SDK would send it, and shows a plain banner: the ad unit's id on a solid yellow bar. */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MoPubView extends FrameLayout
{
	private String m_adUnitId = null;
	private String m_keywords = null;
	private boolean m_autorefresh = true;

	public MoPubView(Context context)
	{
		super(context);
	}

	public void setAdUnitId(String adUnitId) { m_adUnitId = adUnitId; }
	public void setKeywords(String keywords) { m_keywords = keywords; }
	public void setAutorefreshEnabled(boolean enabled) { m_autorefresh = enabled; }
	public boolean getAutorefreshEnabled() { return m_autorefresh; }

	public void loadAd()
	{
		Log.i("MoPub", "loadAd " + m_adUnitId + " keywords " + m_keywords);
		if (getChildCount() == 0)
		{
			TextView banner = new TextView(getContext());
			banner.setText("Ad " + m_adUnitId);
			banner.setTextColor(Color.BLACK);
			banner.setBackgroundColor(0xffffd54f);
			banner.setGravity(Gravity.CENTER);
			banner.setMinHeight((int)(50 * getResources().getDisplayMetrics().density));
			addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public void destroy()
	{
		Log.i("MoPub", "destroy " + m_adUnitId);
		removeAllViews();
	}
}
