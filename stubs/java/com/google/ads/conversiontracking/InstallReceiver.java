/* Stand-in for Google conversion tracking's install-referrer receiver (an ad service, not rebuilt):
 * the referrer of an install is logged under the tag "ads". */
package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i("ads", "InstallReceiver.onReceive(" + intent.getStringExtra("referrer") + ")");
	}
}
