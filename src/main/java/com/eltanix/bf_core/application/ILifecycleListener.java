package com.eltanix.bf_core.application;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * These events are fanned out by LifecycleProvider, mostly from BFSEngineActivity's lifecycle
 * overrides.
 */
public interface ILifecycleListener
{
	void onActivityConfigurationChanged(Configuration configuration);

	void onActivityCreate();
	
	void onActivityDestroy();

	void onActivityPause();

	void onActivityResult(int requestCode, int resultCode, Intent data);
	
	// firstResume true the first time onResume() is called this run of the application
	void onActivityResume(boolean firstResume);
	
	void onActivityStart();
	
	void onActivityStop();
	
	void onActivityWindowFocusChanged(boolean hasFocus);

	/**
	 * Sent when an activity is created before the engine has its game view.
	 */
	void onApplicationLaunch();
	
	void onApplicationPause(boolean pause);
	
	void onHandleIntent(Intent intent);
	
	void onHandleUrl(DeepLinkData deepLinkData);
	
	void onPushTokenReceived(String pushType, String pushToken);
}
