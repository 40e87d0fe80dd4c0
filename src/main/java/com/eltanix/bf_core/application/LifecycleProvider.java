/*
 * Fans Android lifecycle and app events out to a list of listeners, calling them in the order they
 * were added. The list is copy-on-write: adding or removing builds a new list and swaps the
 * reference. A loop already running keeps iterating the old list, so a listener may register or
 * unregister others from inside a callback. The pause and URL events also go to the native
 * Application after every listener has run.
 */
package com.eltanix.bf_core.application;

import android.content.Intent;
import android.content.res.Configuration;

import com.eltanix.bf_core.jni.Application;

import java.util.ArrayList;
import java.util.List;

public class LifecycleProvider
{
	private List<ILifecycleListener> m_listeners;
	/**
	 * Stays true until the first onActivityResume dispatch and is then cleared for the rest of the
	 * process.
	 */
	private boolean m_isInitialLaunch = true;
	
	public LifecycleProvider()
	{
		m_listeners = new ArrayList<ILifecycleListener>();
	}
	
	public void addLifecycleListener(ILifecycleListener l)
	{
		List<ILifecycleListener> newList = new ArrayList<ILifecycleListener>(m_listeners);
		// No duplicate check: a listener added twice receives every event twice.
		newList.add(l);
		m_listeners = newList;
	}
	
	public void onActivityConfigurationChanged(Configuration configuration)
	{
		for(ILifecycleListener l : m_listeners)
		{
			l.onActivityConfigurationChanged(configuration);
		}
	}
	
	public void onActivityCreate()
	{
		for(ILifecycleListener l : m_listeners)
		{
			l.onActivityCreate();
		}
	}
	
	public void onActivityDestroy()
	{
		for(ILifecycleListener l : m_listeners)
		{
			l.onActivityDestroy();
		}
	}

	public void onActivityPause()
	{
		for(ILifecycleListener l : m_listeners)
		{
			l.onActivityPause();
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		for(ILifecycleListener l : m_listeners)
		{
			l.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void onActivityResume()
	{
		for(ILifecycleListener l : m_listeners)
		{
			l.onActivityResume(m_isInitialLaunch);
		}
		// Cleared after the loop even when no listeners are registered, so a listener added later
		// never sees true.
		m_isInitialLaunch = false;
	}
	
	public void onActivityStart()
	{
		for(ILifecycleListener l : m_listeners)
		{
			l.onActivityStart();
		}
	}
	
	public void onActivityStop()
	{
		for(ILifecycleListener l : m_listeners)
		{
			l.onActivityStop();
		}
	}
	
	public void onActivityWindowFocusChanged(boolean hasFocus)
	{
		for(ILifecycleListener l : m_listeners)
		{
			l.onActivityWindowFocusChanged(hasFocus);
		}
	}
	
	public void onApplicationLaunch()
	{
		for(ILifecycleListener l : m_listeners)
		{
			l.onApplicationLaunch();
		}
	}
	
	public void onApplicationPause(boolean pause)
	{
		for(ILifecycleListener l : m_listeners)
		{
			l.onApplicationPause(pause);
		}
		
		// Native code takes the flag as a long, 1 for paused and 0 for resumed. If a listener
		// throws, this call is skipped.
		Application.onApplicationPause(pause ? 1L : 0L );
	}

	public void onHandleIntent(Intent intent)
	{
		for(ILifecycleListener l : m_listeners)
		{
			l.onHandleIntent(intent);
		}
	}
	
	public void onHandleUrl(DeepLinkData deepLinkData)
	{
		for(ILifecycleListener l : m_listeners)
		{
			l.onHandleUrl(deepLinkData);
		}
		
		// Runs after every Java listener, so they all see the link before native code does.
		Application.onHandleUrl(deepLinkData);
	}
	
	public void onPushTokenReceived(String pushType, String pushToken)
	{
		for(ILifecycleListener l : m_listeners)
		{
			l.onPushTokenReceived(pushType, pushToken);
		}
	}
	
	public void removeLifecycleListener(ILifecycleListener l)
	{
		List<ILifecycleListener> newList = new ArrayList<ILifecycleListener>(m_listeners);
		// List.remove takes out only the first matching entry, so a listener added twice still
		// receives events once.
		newList.remove(l);
		m_listeners = newList;
	}
}
