package com.eltanix.bf_ads.google_mobile_ads;

import android.app.Activity;
import android.os.Bundle;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.error.PlatformError;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.List;

/**
 * Wrapper for google play service interstitial ads. This class provides the glue for ads to communicate
 * back to the native side. The interstitial object and the native pointer are protected by
 * synchronized blocks on this object.
 */
public class InterstitialAd extends LifecycleListener
{
	/**
	 * Interstitial events: the codes passed as eventCode to nativeInterstitialSignal.
	 */
	public static final int INTERSITIAL_SIGNAL_AD_LOADED	= 1;
	public static final int	INTERSITIAL_SIGNAL_AD_OPENED	= 2;
	public static final int	INTERSITIAL_SIGNAL_AD_CLOSED	= 3;
	public static final int	INTERSITIAL_SIGNAL_ERROR		= 4;
	
	/**
	 * Interstitial error codes. Each response code is also an index into m_errorMessages, so the
	 * order here must match that list: 0 "OK" through 3 "Platform Error".
	 */
	public static final int	INTERSTITIAL_RESPONSE_SUCCESS				= 0;
	public static final int	INTERSTITIAL_RESPONSE_INTERSTITIAL_NOT_VALID= 1;
	public static final int	INTERSTITIAL_RESPONSE_INTERNAL_ERROR		= 2;
	public static final int	INTERSTITIAL_PLATFORM_ERROR					= 3;

	private PublisherInterstitialAd	m_interstitial				= null;	// The google ads interstitial object.
	private _AdListener				m_adListener				= null; // Listener for all interstitial callbacks.

	/**
	 * Becomes 0 after dispose. Signals are still sent with this value.
	 */
	private long					m_nativeInterstitialPtr		= 0;	// Pointer to the native interstitial object.

	// Error messages, indexed by error code.
	private final String[]	m_errorMessages					= "OK/Interstitial not valid/Internal Error/Platform Error".split("/");
	
	/**
	 * Default constructor.
	 * @param nativeInterstitialPtr - The native interstitial pointer. This is used to call natives.
	 */
	private InterstitialAd(long nativeInterstitialPtr)
	{
		m_nativeInterstitialPtr = nativeInterstitialPtr;
		
		ApplicationContext.getLifecycleProvider().addLifecycleListener(this);
	}
	
	/**
	 * Creates an error object. This is used by other parts of the interstitial class to create
	 * the error object passed to the native callback.
	 * 
	 * @param rc - The return code (error code)
	 * @return the created error object
	 */
	private PlatformError createPlatformError(int rc)
	{
		// rc must be 0 to 3, or the lookup throws ArrayIndexOutOfBoundsException.
		return new PlatformError("ads", m_errorMessages[rc], rc);
	}
	
	/**
	 * Creates an error object. This is used by other parts of the interstitial class to create
	 * the error object passed to the native callback.
	 * 
	 * @param rc - The return code (error code)
	 * @param msg - An additional message to pass along with the error.
	 * @return the created error object
	 */
	private PlatformError createPlatformError(int rc, String msg)
	{
		// For example, rc 2 with "Main activity is not valid." gives "Internal Error: Main
		// activity is not valid.".
		return new PlatformError("ads", m_errorMessages[rc] + ": " + msg, rc);
	}

	/**
	 * Releases the currently stored interstitial object.
	 */
	private synchronized void releaseInterstitial()
	{
		if(m_interstitial != null)
		{
			// Invalidating the old listener stops its load and fail callbacks from reaching native
			// once it is replaced. Open and close are still forwarded.
			m_adListener.invalidate();
			
			m_interstitial	= null;
			m_adListener	= null;
		}
	}

	/**
	 * Creates an interstitial object and requests an ad for it on the main thread.
	 * @param adUnitId The adUnitId to use for the interstitial.
	 */
	public synchronized void createInterstitial(final String[] targetingParamsKeys, final String[] targetingParamValues,
		final String adUnitId, final boolean targetsChildren)
	{
		// Release the currently stored interstitial if necessary.
		releaseInterstitial();

		Activity activity = ApplicationContext.getMainActivityInstance();
		
		// Create the interstitial immediately here, but the request still needs to be handled on the main thread.
		if(activity == null)
		{
			// With no activity the error is signaled on the calling thread and no interstitial is
			// created, so isInterstitialValid stays false.
			nativeInterstitialSignal(m_nativeInterstitialPtr,
				INTERSITIAL_SIGNAL_ERROR,
				createPlatformError(INTERSTITIAL_RESPONSE_INTERNAL_ERROR, "Main activity is not valid."));
		}
		else
		{
			// The object is built on the calling thread; only loadAd is deferred to the main
			// thread.
			m_interstitial = new PublisherInterstitialAd(activity);
		
			// Listen for the interstitial events.
			m_adListener = new _AdListener();
			m_interstitial.setAdListener(m_adListener);
			
			// Set the ad unit id
			m_interstitial.setAdUnitId(adUnitId);
			
			Runnable action	= new Runnable()
			{
				@Override
				public void run()
				{
					// Locks the outer instance, the same lock releaseInterstitial holds, so the
					// object cannot be cleared between the check and loadAd.
					synchronized(InterstitialAd.this)
					{
						// Validate the ad still exists for posibility that it could get released
						// before this is finally run.
						if(m_interstitial != null)
						{
							// Create the request
							PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
							
							// Add targeting parameters to the request.
							List<Extras.TargetingParamsEntry>	params	=
								Extras.createTargetingParamsEntries(targetingParamsKeys, targetingParamValues);
		
							Bundle extras	= Extras.createBundle(params);
							
							if(extras != null)
							{
								builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
							}
							
							builder.tagForChildDirectedTreatment(targetsChildren);
							
							PublisherAdRequest request = builder.build();
							
							m_interstitial.loadAd(request);
						}
						else
						{
							// The interstitial was released between posting and running this
							// action.
							nativeInterstitialSignal(m_nativeInterstitialPtr, INTERSITIAL_SIGNAL_ERROR, createPlatformError(
								INTERSTITIAL_RESPONSE_INTERSTITIAL_NOT_VALID, "Interstitial not valid, activity may have been destroyed."));
						}
					}
				}
			};
			
			ApplicationContext.getMainHandlerInstance().post(action);
		}
	}

	/**
	 * Clears the native pointer and stops listening to lifecycle events.
	 */
	public synchronized void dispose()
	{
		// Natives called after this receive 0. Removing the listener stops onActivityDestroy from
		// firing.
		m_nativeInterstitialPtr = 0;
		
		ApplicationContext.getLifecycleProvider().removeLifecycleListener(this);
	}

	/**
	 * Is the interstitial object valid?
	 * @return true if the interstitial object is valid
	 */
	public synchronized boolean isInterstitialValid()
	{
		return m_interstitial != null;
	}

	/**
	 * Native entry point when an event occurs - the event that occurred is specified by the eventCode.
	 * @param nativePtr Pointer to the native interstitial object.
	 * @param eventCode The event that occurred.
	 * @param error For error events, the error that occurred; otherwise null.
	 */
	public native void nativeInterstitialSignal(long nativePtr, int eventCode,	PlatformError error);

	/**
	 * Activity is being destroyed. All views are now invalid.
	 */
	@Override
	public synchronized void onActivityDestroy()
	{
		// Destroy any active interstitials.
		nativeInterstitialSignal(m_nativeInterstitialPtr, INTERSITIAL_SIGNAL_ERROR, createPlatformError(
			INTERSTITIAL_RESPONSE_INTERNAL_ERROR, "Activity destroyed while waiting on an interstitial to cache."));

		// The error is signaled first, even when no interstitial exists, and the listener is
		// invalidated afterwards.
		releaseInterstitial();
	}

	/**
	 * Displays the interstitial on the screen if it has been loaded.
	 */
	public void showInterstitial()
	{
		Runnable action	= new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(InterstitialAd.this)
				{
					// Checked when the action runs on the main thread, not when showInterstitial
					// is called.
					if(m_interstitial == null)
					{
						nativeInterstitialSignal(m_nativeInterstitialPtr, INTERSITIAL_SIGNAL_ERROR, 
							createPlatformError(INTERSTITIAL_RESPONSE_INTERSTITIAL_NOT_VALID, "Interstitial not valid, activity may have been destroyed."));
					}
					// Only display interstitial if it has been loaded
					else if(!m_interstitial.isLoaded())
					{
						nativeInterstitialSignal(m_nativeInterstitialPtr, INTERSITIAL_SIGNAL_ERROR, 
							createPlatformError(INTERSTITIAL_RESPONSE_INTERNAL_ERROR, "Interstitial not loaded. Cannot show interstitial."));
					}
					else
					{
						// Opened and closed events arrive later through _AdListener.
						m_interstitial.show();
					}
				}
			}
		};
		
		ApplicationContext.getMainHandlerInstance().post(action);
	}
	
	/**
	 * AdListener implementation that wraps all of the event.
	 *
	 */
	private class _AdListener extends AdListener
	{
		// Whether or not we're valid or not. When not valid, ignore
		// load events from the ad.
		private boolean m_valid = true;
		
		/**
		 * Invalidates the listener so that later load events
		 * don't result in any native calls.
		 */
		public void invalidate()
		{
			synchronized(InterstitialAd.this)
			{
				// Read only under the same lock in onAdLoaded and onAdFailedToLoad.
				m_valid = false;
			}
		}

		/**
		 * Called when the ad is closed.
		 */
		@Override
		public void onAdClosed()
		{
			synchronized(InterstitialAd.this)
			{
				// Not gated by m_valid, unlike the load callbacks.
				nativeInterstitialSignal(m_nativeInterstitialPtr, INTERSITIAL_SIGNAL_AD_CLOSED, null);
			}
		}

		/**
		 * Called when the ad fails to load.
		 */
		@Override
		public void onAdFailedToLoad(int errorCode)
		{
			synchronized(InterstitialAd.this)
			{
				if(m_valid == true)
				{
					// For SDK code 3 the message reads "Platform Error: Failed to cache add with
					// code 3".
					nativeInterstitialSignal(m_nativeInterstitialPtr, INTERSITIAL_SIGNAL_ERROR, createPlatformError(
						INTERSTITIAL_PLATFORM_ERROR, "Failed to cache add with code " + Integer.toString(errorCode)));
				}
			}
		}

		/**
		 * Called when the ad has been cached.
		 */
		@Override
		public void onAdLoaded()
		{
			synchronized(InterstitialAd.this)
			{
				if(m_valid == true)
				{
					nativeInterstitialSignal(m_nativeInterstitialPtr, INTERSITIAL_SIGNAL_AD_LOADED, null);
				}
			}
		}

		/**
		 * Called when the ad is opened.
		 */
		@Override
		public void onAdOpened()
		{
			synchronized(InterstitialAd.this)
			{
				nativeInterstitialSignal(m_nativeInterstitialPtr, INTERSITIAL_SIGNAL_AD_OPENED, null);
			}
		}
	}
}
