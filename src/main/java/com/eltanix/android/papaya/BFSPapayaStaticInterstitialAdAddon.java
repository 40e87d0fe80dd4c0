/*
 * Serves one fixed interstitial. When asked for the PAPAYA_INTRO_ID tag, it tells listeners the ad
 * will show and opens BFSPapayaStaticInterstitialActivity. On the host activity's next onResume it
 * reports that the ad did show, with m_adShown carrying the tag between those two points. Nothing
 * is fetched, so every tag reports as precached, and registration and preparation do nothing.
 * Listeners live in a set that is replaced rather than changed whenever one is added or removed.
 */
package com.eltanix.android.papaya;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.eltanix.android.engine.app.addons.BFSInterstitialAdActivityAddon;

import java.util.HashSet;

public class BFSPapayaStaticInterstitialAdAddon extends BFSInterstitialAdActivityAddon
{

    public static final String NAME = "BFSPapayaInterstitialProvider";
    public static final String PAPAYA_INTRO_ID ="com.eltanix.android.papaya.papaya_intro";
    
    private HashSet<BFSInterstitialAdActivityAddon.ActivityListener> m_listeners = null;
    /**
     * Tag of an interstitial that was opened and not yet reported as shown; null when none is
     * pending.
     */
    private String m_adShown = null;
    
    public BFSPapayaStaticInterstitialAdAddon(Activity a_activity)
    {
        super(a_activity);
    }
    
    @Override
    public String getName()
    {
        return NAME;
    }

    @Override
    public void onCreate()
    {
        
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onResume()
    {
        // The host resumes after the interstitial activity closes, so this is where the pending
        // show is reported. Clearing the tag keeps a later resume from reporting it again.
        if (m_adShown != null && m_adShown.length() > 0)
        {
            fireAdDidShow(m_adShown);
            m_adShown = null;
        }
    }

    @Override
    public void onPause()
    {
    }

    @Override
    public void onStop()
    {
    }

    @Override
    public void onDestroy()
    {
    }

    @Override
    public boolean onKeyUp(int a_keyCode, KeyEvent a_event)
    {
        return false;
    }

    @Override
    public boolean onKeyDown(int a_keyCode, KeyEvent a_event)
    {
        return false;
    }

    @Override
    public void onActivityResult(int a_requestCode, int a_resultCode, Intent a_data)
    {
    }

    @Override
    public boolean isPrecachingEnabled()
    {
        return true;
    }

    @Override
    public void registerAd(String a_adTag, String a_resId, InterstitialType t)
    {
    }

    @Override
    public void prepareAdWithTag(String a_adTag)
    {
    }

    @Override
    public boolean isAdWithTagPrecached(String a_adTag)
    {
        // Answers true for every tag, registered or not. The interstitial uses a bundled drawable,
        // so there is nothing to load.
        return true;
    }

    @Override
    public boolean showAdWithTag(String a_adTag)
    {
        // Tags other than PAPAYA_INTRO_ID start nothing and fire no events, yet the method still
        // returns true.
        if (PAPAYA_INTRO_ID.equals(a_adTag))
        {
            // adWillShow fires before startActivity. m_adShown is set here so that the following
            // onResume fires adDidShow.
            showingAdWithTag(a_adTag);
            Intent i = new Intent(m_activity, BFSPapayaStaticInterstitialActivity.class);
            m_activity.startActivity(i);
        }
        return true;
    }

    @Override
    public void addActivityListener(ActivityListener a_listener)
    {
        // Copy-on-write: the set is copied before each change and the field is swapped, so a fire
        // method iterating the previous set never sees it change mid-loop. Adding a listener that
        // is already present does nothing.
        if (m_listeners == null)
        {
            m_listeners = new HashSet<BFSInterstitialAdActivityAddon.ActivityListener>();
            m_listeners.add(a_listener);
        }
        else if (!m_listeners.contains(a_listener))
        {
            m_listeners = new HashSet<BFSInterstitialAdActivityAddon.ActivityListener>(m_listeners);
            m_listeners.add(a_listener);
        }        
    }

    @Override
    public void removeActivityListener(ActivityListener a_listener)
    {
        if (m_listeners != null && m_listeners.contains(a_listener))
        {
            // Removing the last listener drops the set to null, the same state as before any add.
            // Listeners that are not present are ignored.
            if (m_listeners.size() == 1)
            {
                m_listeners = null;
            }
            else
            {
                m_listeners = new HashSet<BFSInterstitialAdActivityAddon.ActivityListener>(m_listeners);
                m_listeners.remove(a_listener);
            }
        }
    }
    
    private void showingAdWithTag(String a_adTag)
    {
        m_adShown = a_adTag;
        fireAdWillShow(a_adTag);
    }
    
    private void fireAdDidShow(String a_adTag)
    {
        // Reads the field once into a local, so the loop runs over one snapshot even if a listener
        // adds or removes listeners while being notified.
        HashSet<ActivityListener> listeners = m_listeners;
        if (listeners != null)
        {
            for (ActivityListener listener: listeners)
            {
                listener.adDidShow(a_adTag);
            }
        }
    }
    
    private void fireAdWillShow(String a_adTag)
    {
        HashSet<ActivityListener> listeners = m_listeners;
        if (listeners != null)
        {
            for (ActivityListener listener: listeners)
            {
                listener.adWillShow(a_adTag);
            }
        }
    }

}
