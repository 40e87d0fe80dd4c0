/*
 * Base class for interstitial-ad addons that fixes the category to InterstitialAds and declares
 * tag-based registration, precache checks, preparation and display of ads. Listeners added through
 * addActivityListener are the channel through which implementations can report, per tag, that an
 * ad will show, did show or will not show.
 */
package com.eltanix.android.engine.app.addons;

import android.app.Activity;

import com.eltanix.android.engine.app.BFSActivityAddon;

public abstract class BFSInterstitialAdActivityAddon extends BFSActivityAddon {
	public interface ActivityListener {
		public abstract void adWillShow(String tag);
		public abstract void adDidShow(String tag);
		public abstract void adWillNotShow(String tag);
	}
	
	/**
	 * Passed to registerAd to mark an ad as meant for startup or for gameplay.
	 */
	public enum InterstitialType {
		StartupInterstitial,
		GameplayInterstitial
	}
	
	// BFSActivityAddon methods
	@Override
	public AddonType getType() {
		return AddonType.InterstitialAds;
	}

	
	// Interstitial methods
	public abstract void addActivityListener(ActivityListener listener);
	public abstract void removeActivityListener(ActivityListener listener);

	public abstract void registerAd(String tag, String adUnitId, InterstitialType interstitialType);
	public abstract boolean isAdWithTagPrecached(String tag);
	public abstract void prepareAdWithTag(String tag);
	public abstract boolean showAdWithTag(String tag);
	public abstract boolean isPrecachingEnabled();

	
    public BFSInterstitialAdActivityAddon(Activity activity) {
    	super(activity);
    }
}
