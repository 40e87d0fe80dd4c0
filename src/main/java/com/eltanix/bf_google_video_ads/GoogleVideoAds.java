/*
 * Connects native code to a Google rewarded video ad. Preload, readiness and show requests are
 * posted to the main thread, and their outcomes go back through the three native callbacks.
 * m_nativeHandle holds the callback handle of the pending preload or show. When set rejects a new
 * handle, that request is answered at once with RequestInFlight. The inner listener turns ad SDK
 * events into answers for the pending request. Every method and posted runnable that touches the
 * shared fields takes the instance lock. enable must have run before any request, because the
 * runnables use m_rewardedVideoAd.
 */
package com.eltanix.bf_google_video_ads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.jni.NativeHandle;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.unity.UnityAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.jirbo.adcolony.AdColonyAdapter;

import java.util.List;

public class GoogleVideoAds extends LifecycleListener {

	/**
	 * ApplicationContext key for an optional List of mediation adapter classes; each one receives
	 * the same no-refresh extras as the fixed adapters.
	 */
	private final String s_adMediatorClassesKey = "__runtime_ad_mod_video_mediator_classes";
	
	private NativeHandle m_nativeHandle = new NativeHandle();
	
	private RewardedVideoAd m_rewardedVideoAd;
	
	/**
	 * m_adUnit is the unit of the current or loaded ad and is cleared on close, failed load and
	 * cancel. m_adUnitNext is a preload queued while a cancelled load is still pending.
	 */
	private String m_adUnit;
	private String m_adUnitNext;
	/**
	 * m_cancelled stays true from cancelPreload until the SDK delivers the result of the load that
	 * was cancelled.
	 */
	private boolean m_cancelled;
	private boolean m_showing;
	
	private float m_rewardAmount;
    private String m_rewardType;
    private boolean m_didReward;
    
    private GoogleVideoAdsListener m_googleVideoAdsListener;

	private native static void nativePreloadAdCallback(long _nativeHandlePointer, PlatformError _error);
	private native static void nativeIsAdReadyCallback(long _nativeHandlePointer, boolean _adReady, PlatformError _error);
	private native static void nativeShowVideoCallback(long _nativeHandlePointer, float _amount, String _type, PlatformError _error);

	public GoogleVideoAds()
	{
		m_rewardAmount = 0.0f;
        m_rewardType = null;
        m_didReward = false;

		m_adUnit = null;
		m_googleVideoAdsListener = new GoogleVideoAdsListener();
		m_rewardedVideoAd = null;
		m_cancelled = false;
		m_adUnitNext = null;
		ApplicationContext.getLifecycleProvider().addLifecycleListener(this);
	}
	
	public void dispose()
	{
		ApplicationContext.getLifecycleProvider().removeLifecycleListener(this);
	}
	
	/**
	 * The ad instance is created and wired to the listener on the UI thread, under the same lock
	 * that the request runnables take.
	 */
	public void enable()
	{
		final Activity mainActivity = ApplicationContext.getMainActivityInstance();
		mainActivity.runOnUiThread(new Runnable() {
            public void run() {
            	synchronized(GoogleVideoAds.this) {
		            m_rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mainActivity);
		            m_rewardedVideoAd.setRewardedVideoAdListener(m_googleVideoAdsListener);
            	}
            }
		});
    }
	
	/**
	 * Runs on the main thread. If the loaded ad already belongs to the same unit, success is
	 * answered at once without reloading. Otherwise the unit is recorded and a new load starts,
	 * and its result reaches the listener's loaded or failed callback.
	 */
	private void preloadAd(final String _adUnit) {
		Handler mainHandler = ApplicationContext.getMainHandlerInstance();
		mainHandler.post(new Runnable() {
			public void run() {
				synchronized(GoogleVideoAds.this){
					if (m_rewardedVideoAd.isLoaded() && m_adUnit != null && m_adUnit.equals(_adUnit)) {
						nativePreloadAdCallback(m_nativeHandle.swap().get(), null);
					}
					else {
						m_adUnit = _adUnit;
						Bundle adExtrasBundle = new Bundle();
						adExtrasBundle.putBoolean("_noRefresh", true);
						
						AdRequest.Builder builder = new AdRequest.Builder();
						
						Object adMediatorClasses = ApplicationContext.get(s_adMediatorClassesKey);
						// The instanceof test also rejects null, and entries that are not Class
						// objects are skipped.
						if (adMediatorClasses != null && adMediatorClasses instanceof List<?>) {
							List<?> classes = (List<?>) adMediatorClasses;
							
							for (Object adMediatorClass : classes) {
								if (adMediatorClass instanceof Class<?>){
									builder.addNetworkExtrasBundle((Class<?>) adMediatorClass, adExtrasBundle);
								}
							}
						}
						
						builder.addNetworkExtrasBundle(AdColonyAdapter.class, adExtrasBundle);
						builder.addNetworkExtrasBundle(UnityAdapter.class, adExtrasBundle);
						builder.addNetworkExtrasBundle(AdMobAdapter.class, adExtrasBundle);
						AdRequest adRequest = builder.build();
						m_rewardedVideoAd.loadAd(m_adUnit, adRequest);
					}
				}
			}
		});
		

    }
	
	/**
	 * m_showing is cleared so that cancelPreload can answer this preload. While a cancel is
	 * pending, only the unit is stored, and it is loaded when the cancelled load reports back. A
	 * later call replaces an earlier queued unit.
	 */
	public synchronized void preloadAd(long _callbackHandle, String _adUnit) {
		if(!m_nativeHandle.set(_callbackHandle)){
	    	nativePreloadAdCallback(_callbackHandle, GoogleVideoAdsResponse.createPlatformError(GoogleVideoAdsResponse.RequestInFlight));
	    }
		else
		{
			m_showing = false;
			if (true == m_cancelled){
				m_adUnitNext = _adUnit;
			}
			else{
				preloadAd(_adUnit);
			}
		}
	}
	
	/**
	 * Answers the pending preload at once with PreloadCancelled. m_cancelled makes the load result
	 * that arrives later be ignored. A pending show is left alone. Clearing m_adUnit makes
	 * readiness and show checks fail for every unit. Always returns null.
	 */
	public synchronized PlatformError cancelPreload() {
		m_adUnit = null;
		if(m_nativeHandle.isValid() && !m_showing){
			m_cancelled = true;
			m_adUnitNext = null;
			nativePreloadAdCallback(m_nativeHandle.swap().get(), GoogleVideoAdsResponse.createPlatformError(GoogleVideoAdsResponse.PreloadCancelled));
		}
		
		return null;
	}
	
	/**
	 * Called by the listener when the cancelled load's result arrives. It clears the cancel state
	 * and starts the queued preload, if there is one.
	 */
	public synchronized void handleCancelledPreloadCallback(){
		m_cancelled = false;
		if(m_adUnitNext != null){
			preloadAd(m_adUnitNext);
			m_adUnitNext = null;
		}
	}
	
	/**
	 * Leaves m_nativeHandle untouched, so it can run alongside a pending preload or show. It
	 * reports true only when an ad is loaded for exactly this unit.
	 */
	public synchronized void isAdReady(final long _callbackHandle, final String _adUnit) {
		Handler mainHandler = ApplicationContext.getMainHandlerInstance();
		mainHandler.post(new Runnable() {
			public void run() {
				synchronized(GoogleVideoAds.this){
					nativeIsAdReadyCallback(_callbackHandle, m_rewardedVideoAd.isLoaded() && m_adUnit != null && m_adUnit.equals(_adUnit), null);
				}
			}
		});
		
	}
	
	/**
	 * The SDK's result comes later, in onRewardedVideoAdClosed. Asking to show "A" while "B" is
	 * loaded gives AdUnitMismatch.
	 */
	public synchronized void showIncentivizedVideoAd(long _callbackHandle, final String _adUnit) {
		if(!m_nativeHandle.set(_callbackHandle)){
			nativeShowVideoCallback(_callbackHandle, 0, null, GoogleVideoAdsResponse.createPlatformError(GoogleVideoAdsResponse.RequestInFlight));
	    }
		else
		{
			m_showing = true;
			Handler mainHandler = ApplicationContext.getMainHandlerInstance();
			mainHandler.post(new Runnable() {
				public void run() {
					synchronized(GoogleVideoAds.this){
						if (m_rewardedVideoAd.isLoaded() == false) {	
							nativeShowVideoCallback(m_nativeHandle.swap().get(), 0, null, GoogleVideoAdsResponse.createPlatformError(GoogleVideoAdsResponse.AdNotAvailable, "GoogleVideoAds Service RewardedVideoAd is not ready."));
						}
						else if (m_adUnit == null || m_adUnit.equals(_adUnit) == false) {
							nativeShowVideoCallback(m_nativeHandle.swap().get(), 0, null, GoogleVideoAdsResponse.createPlatformError(GoogleVideoAdsResponse.AdUnitMismatch));
						}
						else {
							// The reward fields are reset before showing, so a reward from an
							// earlier show is not reported for this one.
							m_didReward = false;
		                    m_rewardAmount = 0.0f;
		                    m_rewardType = null;
		                    m_rewardedVideoAd.show();
						}
					}
				}
			});
		}
				
	}
	
	class GoogleVideoAdsListener implements RewardedVideoAdListener {
		/**
		 * Codes not listed give an empty reason string.
		 */
		private String getErrorReason(int errorCode) {
			String errorReason = "";
	        switch(errorCode) {
	            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
	                errorReason = "Internal error";
	                break;
	            case AdRequest.ERROR_CODE_INVALID_REQUEST:
	                errorReason = "Invalid request";
	                break;
	            case AdRequest.ERROR_CODE_NETWORK_ERROR:
	                errorReason = "Network Error";
	                break;
	            case AdRequest.ERROR_CODE_NO_FILL:
	                errorReason = "No fill";
	                break;
	        }
	        return errorReason;
	    }
		
		@Override
		public void onRewarded(RewardItem _item) {
			synchronized(GoogleVideoAds.this){
				m_didReward = true;
				m_rewardAmount = _item.getAmount();
				m_rewardType = _item.getType();
			}
		}

		@Override
		public void onRewardedVideoAdClosed() {
			PlatformError error = null;
			synchronized(GoogleVideoAds.this){
				if (!m_didReward)
	            {
	                error = GoogleVideoAdsResponse.createPlatformError(GoogleVideoAdsResponse.UserCancelled);
	            }
				m_adUnit = null;
			}
            nativeShowVideoCallback(m_nativeHandle.swap().get(), m_rewardAmount, m_rewardType, error);
		}

		@Override
		public void onRewardedVideoAdFailedToLoad(int _errorCode) {
			synchronized(GoogleVideoAds.this){
				if (true == m_cancelled){
					handleCancelledPreloadCallback();
					return;
				}
				m_adUnit = null;
			}
			nativePreloadAdCallback(m_nativeHandle.swap().get(), GoogleVideoAdsResponse.createPlatformError(GoogleVideoAdsResponse.PlatformError, "GoogleVideoAds Service Failed to load with error code: " + Integer.toString(_errorCode) + " with reason: " + getErrorReason(_errorCode)));
		}

		@Override
		public void onRewardedVideoAdLeftApplication() {
			
		}

		@Override
		public void onRewardedVideoAdLoaded() {
			synchronized(GoogleVideoAds.this){
				if (true == m_cancelled){
					handleCancelledPreloadCallback();
					return;
				}
			}
			nativePreloadAdCallback(m_nativeHandle.swap().get(), null);
		}

		@Override
		public void onRewardedVideoAdOpened() {
			
		}

		@Override
		public void onRewardedVideoStarted() {
			
		}
		
	}

}
