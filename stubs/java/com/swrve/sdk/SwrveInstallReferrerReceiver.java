/* Stand-in for the Swrve SDK (not served): keeps the install referrer in the SDK's local storage,
 * and the next session sends it as a user attribute. */
package com.swrve.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.swrve.sdk.localstorage.MemoryCachedLocalStorage;

public class SwrveInstallReferrerReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String referrer = intent.getStringExtra("referrer");
		if (referrer != null)
		{
			new MemoryCachedLocalStorage(context).setAndFlushSharedEntry("referrer", referrer);
		}
	}
}
