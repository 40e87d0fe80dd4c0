package com.eltanix.bf_core.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

// Tracks the activity lifecycle apart from the engine. It keeps count of the started activities so that one activity
// can launch another while the application keeps the same engine instance.
public class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks
{
	/**
	 * Counts every started activity, not only the main one. When one activity launches another,
	 * the new one starts before the old one stops, so the count stays above zero.
	 */
	private int m_activeActivityCount;		    // A cumulative count of the started activities.
	private boolean m_isInitialLaunch;		    // Indicates if this is the initial application launch.
	private boolean m_shouldInvokeNativeInOnResume;  // Indicates if the native call should be executed in onResume().

	public ActivityLifecycleCallbacks()
	{
		m_activeActivityCount			 = 0;
		m_isInitialLaunch				 = true;
		m_shouldInvokeNativeInOnResume	 = false;
	}
	
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState)
	{
	}

	@Override
	public void onActivityDestroyed(Activity activity)
	{
	}

	@Override
	public void onActivityPaused(Activity activity)
	{
	}

	@Override
	public void onActivityResumed(Activity activity)
	{
		// The native entry point is invoked here, once the main activity (or, on a return from the background, any
		// activity) has resumed, when onActivityStarted() flagged it.
		if (m_shouldInvokeNativeInOnResume && (activity == ApplicationContext.getMainActivityInstance() || !m_isInitialLaunch))
		{
			// Cleared before the native call so that a later resume without a new start does not
			// notify native code again.
			m_shouldInvokeNativeInOnResume = false;
			if (m_isInitialLaunch)
			{
				com.eltanix.bf_core.jni.Application.onApplicationLaunch();
			}
			else
			{
				com.eltanix.bf_core.jni.Application.onApplicationBecameActive();
			}

			// This is no longer the initial application launch. Upgrade this flag for future resume invocations.
			m_isInitialLaunch = false;
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState)
	{
	}

	@Override
	public void onActivityStarted(Activity activity)
	{
		m_activeActivityCount++;

		// A count of 1 means a return from the background, to any activity. m_isInitialLaunch also
		// covers a first start of the main activity after another activity had already started.
		if (m_activeActivityCount == 1 || (activity == ApplicationContext.getMainActivityInstance() && m_isInitialLaunch))
		{
			// NOTE: This flag is used to determine if the native entry point should be invoked in onResume(). This
			// should occur if either (1) this is the initial launch of the application, or (2) the application has
			// been resumed from the background.
			m_shouldInvokeNativeInOnResume = true;
		}
	}

	@Override
	public void onActivityStopped(Activity activity)
	{
		m_activeActivityCount--;

		// Reports resigning active when the last started activity stops, whichever it is, once the
		// application has launched.
		if (m_activeActivityCount == 0 && !m_isInitialLaunch)
		{
			com.eltanix.bf_core.jni.Application.onApplicationResignedActive();
		}
	}
}
