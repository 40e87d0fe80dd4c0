/* Stand-in for Google Play services (a device service these machines lack): the older static form
 * of GoogleApiAvailability's check. */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil
{
	public static int isGooglePlayServicesAvailable(Context context)
	{
		return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
	}
}
