/*
 * Implements every ILifecycleListener callback as an empty method. A listener can extend it and
 * override only the callbacks it needs, and methods added to the interface later need one empty
 * body here.
 */
package com.eltanix.bf_core.application;

import android.content.Intent;
import android.content.res.Configuration;

public class LifecycleListener implements ILifecycleListener
{
	public void onActivityConfigurationChanged(Configuration configuration) {}

	public void onActivityCreate() {}
	
	public void onActivityDestroy() {}

	public void onActivityPause() {}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	
	/**
	 * LifecycleProvider passes true only on its first resume dispatch in the process.
	 */
	public void onActivityResume(boolean firstResume) {}
	
	public void onActivityStart() {}
	
	public void onActivityStop() {}
	
	public void onActivityWindowFocusChanged(boolean hasFocus) {}
	
	public void onApplicationLaunch() {}
	
	public void onApplicationPause(boolean pause) {}

	public void onHandleIntent(Intent intent) {}
	
	public void onHandleUrl(DeepLinkData deepLinkData) {}

	@Override
	public void onPushTokenReceived(String pushType, String pushToken) {}
}
