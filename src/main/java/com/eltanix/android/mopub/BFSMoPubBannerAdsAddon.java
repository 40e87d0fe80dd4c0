/*
 * Keeps one MoPubView per tag, each added to the activity's content as a full-width banner pinned
 * to the top or bottom and hidden at first. Show, hide, pause and resume look up the tag and do
 * nothing for an unknown one. The periodic refresh task and the delayed shows run on separate
 * handlers, so hideBannerAds can cancel pending shows without stopping refresh. Activity pause and
 * resume turn every banner's autorefresh off and on, and the refresh task checks that flag before
 * loading.
 */
package com.eltanix.android.mopub;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.eltanix.android.engine.app.addons.BFSBannerAdActivityAddon;
import com.mopub.mobileads.MoPubView;

import java.util.HashMap;

/**
 * MoPub banners over the host activity's content, one view per registered tag. Each request
 * carries the app's version and installer source as keywords. While a refresh rate is set, shown
 * banners that are not paused load a new ad at that interval.
 */
public class BFSMoPubBannerAdsAddon extends BFSBannerAdActivityAddon {
	
	public static final String NAME = "BFSMoPubBannerAdsAddon";
	
	private final HashMap<String, MoPubView> m_ads = new HashMap<String, MoPubView>();
	private final Handler m_handler = new Handler();
	private final Handler m_delayedShows = new Handler();
	/**
	 * The rate is in seconds; 0 or less leaves no refresh scheduled.
	 */
	private int m_refreshRate = 0;
	
	private final Runnable m_refresh = new Runnable() {
		@Override public void run() {
			for (MoPubView ad : m_ads.values()) {
				if (ad.getVisibility() == View.VISIBLE && ad.getAutorefreshEnabled()) ad.loadAd();
			}
			// Reschedules itself using the rate read at run time, so setRefreshRate(0) ends the
			// loop after the current pass. For example, a rate of 30 posts the next run 30000 ms
			// later.
			if (m_refreshRate > 0) m_handler.postDelayed(this, m_refreshRate * 1000L);
		}
	};
	
	public BFSMoPubBannerAdsAddon(Activity activity) {
		super(activity);
	}
	
	@Override
	public String getName() {
		return NAME;
	}
	
	@Override
	public void setRefreshRate(int seconds) {
		m_refreshRate = seconds;
		// Removing the pending run first keeps only one refresh loop alive when the rate changes.
		m_handler.removeCallbacks(m_refresh);
		if (seconds > 0) m_handler.postDelayed(m_refresh, seconds * 1000L);
	}
	
	@Override
	public void registerAd(String tag, String adUnitId, BannerPosition position) {
		MoPubView ad = new MoPubView(m_activity);
		ad.setAdUnitId(adUnitId);
		ad.setKeywords("app_version:" + BFSMoPubConstants.getApplicationVersion(m_activity)
				+ ",app_version_code:" + BFSMoPubConstants.getApplicationVersionCode(m_activity)
				+ ",installer:" + BFSMoPubConstants.getInstallerSource(m_activity));
		ad.setVisibility(View.GONE);
		int gravity = (position == BannerPosition.BannerPositionTop ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL;
		m_activity.addContentView(ad, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
		m_ads.put(tag, ad);
	}
	
	@Override
	public void prepareAdWithTag(String tag) {
		MoPubView ad = m_ads.get(tag);
		if (ad != null) ad.loadAd();
	}
	
	@Override
	public void showAdWithTag(String tag) {
		MoPubView ad = m_ads.get(tag);
		if (ad != null) {
			// When the view holds no child yet, a load is requested before the banner is made
			// visible; a banner that already holds content is shown as it is.
			if (ad.getChildCount() == 0) ad.loadAd();
			ad.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void showAdWithTagDelayed(final String tag, long delay) {
		// The tag is looked up when the delay expires, not when this call is made.
		m_delayedShows.postDelayed(new Runnable() {
			@Override public void run() {
				showAdWithTag(tag);
			}
		}, delay);
	}
	
	@Override
	public void pauseAdWithTag(String tag) {
		MoPubView ad = m_ads.get(tag);
		if (ad != null) ad.setAutorefreshEnabled(false);
	}
	
	@Override
	public void resumeAdWithTag(String tag) {
		MoPubView ad = m_ads.get(tag);
		if (ad != null) ad.setAutorefreshEnabled(true);
	}
	
	@Override
	public void hideAdWithTag(String tag) {
		MoPubView ad = m_ads.get(tag);
		if (ad != null) ad.setVisibility(View.GONE);
	}
	
	/**
	 * Also drops the banners still waiting on showAdWithTagDelayed.
	 */
	@Override
	public void hideBannerAds() {
		// A null token removes every pending delayed show on this handler.
		m_delayedShows.removeCallbacksAndMessages(null);
		for (String tag : m_ads.keySet()) hideAdWithTag(tag);
	}
	
	@Override
	public void onCreate() {}
	@Override
	public void onStart() {}
	@Override
	public void onStop() {}
	@Override
	public void onPause() {
		for (String tag : m_ads.keySet()) pauseAdWithTag(tag);
	}
	@Override
	public void onResume() {
		for (String tag : m_ads.keySet()) resumeAdWithTag(tag);
	}
	@Override
	public void onDestroy() {
		// The refresh loop and the pending shows are stopped first, so that no queued run touches
		// a destroyed view.
		m_handler.removeCallbacks(m_refresh);
		m_delayedShows.removeCallbacksAndMessages(null);
		for (MoPubView ad : m_ads.values()) ad.destroy();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
