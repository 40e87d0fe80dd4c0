/*
 * Base class for banner-ad addons that fixes the category to BannerAds and declares the operations
 * a concrete provider must supply. Each ad is registered under a caller-chosen tag with an ad unit
 * id and a top or bottom position, and is afterwards prepared, shown, paused, resumed or hidden by
 * that tag.
 */
package com.eltanix.android.engine.app.addons;

import android.app.Activity;

import com.eltanix.android.engine.app.BFSActivityAddon;

public abstract class BFSBannerAdActivityAddon extends BFSActivityAddon {
	public enum BannerPosition {
		BannerPositionTop,
		BannerPositionBottom
	}
	
	
	// BFSActivityAddon methods
	@Override
	public AddonType getType() {
		return AddonType.BannerAds;
	}
	
	
	// Banner methods
	public abstract void setRefreshRate(int seconds);
	public abstract void registerAd(String tag, String adUnitId, BannerPosition position);
	public abstract void prepareAdWithTag(String tag);
	public abstract void showAdWithTag(String tag);
	public abstract void showAdWithTagDelayed(String tag, long delay);

	public abstract void pauseAdWithTag(String tag);
	public abstract void resumeAdWithTag(String tag);
	public abstract void hideAdWithTag(String tag);
	public abstract void hideBannerAds();

	
    public BFSBannerAdActivityAddon(Activity activity) {
    	super(activity);
    }
}
