/*
 * Defines the contract for components attached to a host Activity: each reports a name and a
 * category, receives the activity's lifecycle, result and key callbacks, and keeps the activity
 * from its constructor for subclasses to use.
 */
package com.eltanix.android.engine.app;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

public abstract class BFSActivityAddon {
	
	public enum AddonType {
		BannerAds,
		InterstitialAds,
		InAppPurchase,
		Other
	}
	
	public abstract String getName();
	public abstract AddonType getType();
	
	
    /**
     * Set once by the constructor; the shown subclasses use it to start intents, open dialogs and
     * show toasts.
     */
    protected Activity m_activity = null;
    
    
    // Lifecycle events
    public abstract void onCreate();
    public abstract void onStart();
    public abstract void onStop();
    public abstract void onPause();
    public abstract void onResume();
    public abstract void onDestroy();
    
    // System events
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract boolean onKeyUp(int keyCode, KeyEvent event);
    public abstract boolean onKeyDown(int keyCode, KeyEvent event);
  
    protected BFSActivityAddon(Activity activity) {
    	m_activity = activity;
    }
    
}
