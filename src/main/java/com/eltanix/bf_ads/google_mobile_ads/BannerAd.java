package com.eltanix.bf_ads.google_mobile_ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.application.LifecycleProvider;
import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.information.Information;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.List;

/**
 * Provides wrappers for creating, destroying, and managing adMob banners on android.
 */
public class BannerAd extends LifecycleListener
{
	/**
	 * Value stored in m_orientation when createInstance is given "portrait".
	 */
	private	static final int	ORIENTATION_PORTRAIT	= 1;
	/**
	 * Value stored in m_orientation for "landscape". Any value other than ORIENTATION_PORTRAIT
	 * gets the landscape sizes in createGoogleBannerView.
	 */
	private	static final int	ORIENTATION_LANDSCAPE	= 2;
	
	/**
	 * Position codes accepted by createInstance. Any other value makes it return null.
	 */
	private	static final int	POSITION_TOP	= 0;
	private	static final int	POSITION_BOTTOM	= 1;
	
	/**
	 * show moves to PRESENTING and hide or destroy moves back to HIDDEN. onActivityDestroy turns PRESENTING
	 * into RESUME_PRESENTING, and onActivityCreate turns it back through show.
	 */
	private enum State
	{
		PRESENTING,			// Banner is presenting and active.
		RESUME_PRESENTING,	// Banner is not active, but will resume PRESENTING when activity is recreated.
		HIDDEN				// Banner is hidden or not currently active.
	};
	
	private String					m_adUnitId			= "";				// The ad unit id specified for this banner.
	private int						m_orientation		= 0;				// The orientation of the banner, portrait or landscape.
	
	private PublisherAdView			m_banner			= null;				// The google play services view that contains the banner ad.
	private State					m_state				= State.HIDDEN;		// The state of the banner
	
	private RelativeLayout.LayoutParams	m_layoutParams			= null;		// The params that indicate where to locate the banner.
	private	List<Extras.TargetingParamsEntry>
										m_targeingParams		= null;		// Any targeting parameters specified.
	private boolean					m_targetsChildren;							// True if this ad targets child directed.
	
	/**
	 * Default constructor. This object can only be created through createInstance.
	 * @param adUnitId - The ad unit id for this banner.
	 * @param layoutParams - The location of the banner.
	 * @param orientation - The orientation of the banner (portrait or landscape).
	 * @param targetsChildren - True if the ad requests are child directed.
	 * @param provider - Reference to the provider of the lifecycle events.
	 */
	private BannerAd(String adUnitId, RelativeLayout.LayoutParams layoutParams,
		int orientation, boolean targetsChildren, LifecycleProvider provider)
	{
		m_targeingParams	= null;
		m_adUnitId			= adUnitId;
		m_orientation		= orientation;
		m_layoutParams		= layoutParams;
		m_targetsChildren	= targetsChildren;
		
		// Registering here is what makes onActivityCreate build the view again when the
		// activity is recreated. The first view is built by onActivityCreate or by show.
		provider.addLifecycleListener(this);
	}
	
	/**
	 * Create a request for publisher ad, automatically loading the #m_targeingParams.
	 * @return The created ad request used for loading ads.
	 */
	private PublisherAdRequest createAdRequest()
	{
		PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
		
		// With no targeting params set, the request carries no network extras bundle.
		if(m_targeingParams != null)
		{
			Bundle extras = Extras.createBundle(m_targeingParams);
			builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
		}
		
		// Read at every request, so setTargetsChildren only affects the next loadAd.
		builder.tagForChildDirectedTreatment(m_targetsChildren);
		
		return builder.build();
	}
	
	/**
	 * Helper function for creating the banner ad object if it hasn't been created yet, and loading its first
	 * ad request. Called by show, and by onActivityCreate (for when activity being recreated).
	 */
	private void createGoogleBannerView()
	{
		// Does nothing when a view already exists, so a repeated call keeps the current ad and
		// does not issue another request.
		if(m_banner == null)
		{
			Activity mainActivity	= ApplicationContext.getMainActivityInstance();
			m_banner				= new PublisherAdView(mainActivity);
	
			// Figure out how big we need to make the ad depending on the orientation and whether the device
			// is a tablet or not.
			boolean isTablet = Information.isTabletDevice();
			
			// Portrait tablets offer 768x100 or 728x90, portrait phones 320x50. Landscape uses
			// 1024x66 on tablets and 480x32 on phones.
			if(m_orientation == ORIENTATION_PORTRAIT)
			{
				if(isTablet == true)
				{
					m_banner.setAdSizes(new AdSize(768, 100), new AdSize(728, 90));
				}
				else
				{
					m_banner.setAdSizes(new AdSize(320, 50));
				}
			}
			else
			{
				if(isTablet == true)
				{
					m_banner.setAdSizes(new AdSize(1024, 66));
				}
				else
				{
					m_banner.setAdSizes(new AdSize(480, 32));
				}
			}
	
			// Assign the ad unit ID given at creation.
			m_banner.setAdUnitId(m_adUnitId);
			
			// The first ad is requested here, before show adds the view to any parent.
			m_banner.loadAd(createAdRequest());
			
			// This is optional - if we don't do this, the view background color
			// ends up as grainy white noise, which we don't really want.
			m_banner.setBackgroundColor(Color.TRANSPARENT);
		}
	}
	
	/**
	 * Function for creating an instance of a banner ad wrapper.
	 * @param adUnitId - The ad unit id to assign to this banner.
	 * @param targetsChildren - True if the ad requests are child directed.
	 * @param position - The position in which to place the ad on the screen.
	 * @param orientation - The orientation of the banner ad (portrait/landscape).
	 * @return the created banner ad wrapper instance, or null if the position or orientation is unknown.
	 */
	public static BannerAd createInstance(String adUnitId, boolean targetsChildren, int position, String orientation)
	{
		BannerAd					instance		= null;
		// The banner spans the full parent width and is only as tall as its content.
		RelativeLayout.LayoutParams	layoutParams	= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Set up if to be located either at the bottom, or at the top.
		if(position == POSITION_TOP)
		{
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		else if(position == POSITION_BOTTOM)
		{
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		else
		{
			BFSDebug.e("Google Mobile Ads Banner: Unrecognized banner location '" + position + "'. Aborting creation of Google Ads banner wrapper.");

			return instance;
		}

		// Determine the orientation mode we should be using.
		int orientationValue = 0;

		// Case-sensitive match. orientation must not be null, since equals is called on it.
		if(orientation.equals("portrait") == true)
		{
			orientationValue = ORIENTATION_PORTRAIT;
		}
		else if(orientation.equals("landscape") == true)
		{
			orientationValue = ORIENTATION_LANDSCAPE;
		}
		else
		{
			BFSDebug.e("Google Mobile Ads Banner: Unknown orientation '" + orientation + "'. Aborting creation of Google Ads banner wrapper.");

			return instance;
		}

		// Reached only for a known position and orientation; every other path returns null.
		instance = new BannerAd(adUnitId, layoutParams, orientationValue, targetsChildren, ApplicationContext.getLifecycleProvider());
		
		return instance;
	}

	/**
	 * Destroys the google ad view.
	 */
	public synchronized void destroy()
	{
		// Destroy google ad view object.
		if(m_banner != null)
		{
			// The view is released and the banner counts as hidden, so a later show builds a
			// fresh view.
			m_banner.destroy();

			m_banner = null;
		}
		m_state = State.HIDDEN;
	}

	/**
	 * Hides the active ad.
	 * @see show
	 */
	public synchronized void hide()
	{
		// Make sure we are presenting an ad before hiding.
		if(State.PRESENTING == m_state)
		{
			// The state changes now, under the lock, but the view is detached later on the main
			// thread.
			m_state = State.HIDDEN;
			
			// Schedule the rest to take place in the main thread.
			Runnable action = new Runnable()
			{
				@Override
				public void run()
				{
					synchronized(BannerAd.this)
					{
						// Make sure the ad object still exists, as it may be deleted by the time it gets to the end of the handler queue.
						if(m_banner != null)
						{
							// Remove our adView from its parent, if it has one. Google Play Service ad views inherit from
							// a ViewGroup, so they need to be removed from their parent before we move on.
							ViewGroup parentGroup = (ViewGroup)m_banner.getParent();
	
							// The view is paused only if it was still attached.
							if(parentGroup != null)
							{
								parentGroup.removeView(m_banner);
								
								// Pause ad totally here.
								m_banner.pause();
							}
						}
					}
				}
			};
			
			// View hierarchy changes must run on the main thread, so the work is posted to its
			// handler.
			ApplicationContext.getMainHandlerInstance().post(action);
		}
		else
		{
			BFSDebug.e("Google BannerAd: ad not shown. Aborting hide request.");
		}
	}

	/**
	 * Activity is being created. May be first created, or being recreated after being destroyed by the system.
	 */
	@Override
	public synchronized void onActivityCreate()
	{
		// The view is created before show is called, so show's posted action finds m_banner set.
		createGoogleBannerView();
		
		// show only acts when the state is not PRESENTING. RESUME_PRESENTING qualifies, so the new
		// view is attached and the state becomes PRESENTING.
		if(State.RESUME_PRESENTING == m_state)
		{
			// Lets start showing.
			show();
		}
	}

	/**
	 * Activity is being destroyed. All views are now invalid.
	 */
	@Override
	public synchronized void onActivityDestroy()
	{
		if(m_banner != null)
		{
			// The view belongs to the activity being destroyed and cannot be reused. The next
			// onActivityCreate creates a new one.
			m_banner.destroy();
			m_banner = null;
		}

		// If we're currently presenting, set it to resume presenting when we recreate activity.
		if(State.PRESENTING == m_state)
		{
			// HIDDEN stays HIDDEN, so a hidden banner is not re-shown after recreation.
			m_state	= State.RESUME_PRESENTING;			
		}
	}

	/**
	 * Activity is being paused, and is about to go to the background.
	 */
	@Override
	public synchronized void onActivityPause()
	{
		// Pause ad only if we're presenting. The view may not be built yet when show's posted
		// action has not run.
		if(State.PRESENTING == m_state && m_banner != null)
		{
			m_banner.pause();
		}
	}

	/**
	 * Activity is being resumed, and is about to come to foreground.
	 * @param firstTimeInForeground - true if is the first time ever the application is coming into the foreground
	 * this launch.
	 */
	@Override
	public synchronized void onActivityResume(boolean firstTimeInForeground)
	{
		// Only resume if presenting (will be taken care of in create if resume presenting).
		if(State.PRESENTING == m_state && m_banner != null)
		{
			// RESUME_PRESENTING is skipped here; show called from onActivityCreate resumes that
			// view.
			m_banner.resume();
		}
	}

	/**
	 * Reloads the existing view with the current targeting params and child-directed flag. Skipped
	 * if no view exists when the posted action runs.
	 */
	public void refresh()
	{
		// Schedule the rest to take place in the main thread.
		Runnable action	= new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(BannerAd.this)
				{
					// Make sure the ad object still exists, as it may be deleted by the time it gets to the end of the handler queue.
					if(m_banner != null)
					{
						m_banner.loadAd(createAdRequest());
					}
				}
			}
		};
		
		ApplicationContext.getMainHandlerInstance().post(action);
	}
	
	/**
	 * Sets the targeting param list.
	 * @param keys The keys to set.
	 * @param values The values to sets.
	 * 
	 * Note: Keys and Values must be the same size. Keys[i] maps to Values[i].
	 */
	public synchronized void setTargetingParams(String[] keys, String[] values)
	{
		// Empty keys give null, which clears targeting. values needs at least keys.length entries.
		m_targeingParams	= Extras.createTargetingParamsEntries(keys, values);
		
		// Refresh ads with new params.
		refresh();
	}

	/**
	 * Takes effect on the next ad request (refresh or view recreation), not on the ad already
	 * shown.
	 */
	public void setTargetsChildren(boolean targetsChildren)
	{
		m_targetsChildren = targetsChildren;
	}
	
	/**
	 * Shows the ad in the main view group.
	 * @see hide
	 */
	public synchronized void show()
	{
		// Make sure we're can present first.
		if(State.PRESENTING != m_state)
		{
			// Set before posting, so a second show issued before the action runs is rejected and
			// the view is added only once.
			m_state = State.PRESENTING;
			
			// Schedule the rest to take place in the main thread.
			Runnable action = new Runnable()
			{
				@Override
				public void run()
				{
					ViewGroup mainViewGroup = ApplicationContext.getMainViewGroup();

					synchronized(BannerAd.this)
					{
						// A banner created after the activity gets its view here. Nothing is shown
						// when hide or destroy ran before this action.
						if(mainViewGroup != null && State.PRESENTING == m_state)
						{
							createGoogleBannerView();
						}
						
						// Make sure the ad object still exists, as it may be deleted by the time it
						// gets to the end of the handler queue.
						if(mainViewGroup != null && State.PRESENTING == m_state && m_banner != null)
						{
							// addView requires the banner to have no parent. hide detaches it, and
							// a newly built view starts without one.
							mainViewGroup.addView(m_banner, m_layoutParams);
							
							// Pairs with the pause done in hide.
							m_banner.resume();
						}
					}
				}
			};
			
			ApplicationContext.getMainHandlerInstance().post(action);
		}
		else
		{
			// Print a debug warning if our ad is already being shown.
			BFSDebug.e("Google BannerAd: ad already shown. Aborting show request.");
		}
	}
}
