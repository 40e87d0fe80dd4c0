/* Stand-in for Google Play services' advertising id (a device service these machines lack): the id
 * is a random UUID made once per install and kept in the app's preferences. */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient
{
	public static class Info
	{
		private final String m_id;
		private final boolean m_limitAdTracking;

		public Info(String id, boolean limitAdTracking)
		{
			m_id = id;
			m_limitAdTracking = limitAdTracking;
		}

		public String getId()
		{
			return m_id;
		}

		public boolean isLimitAdTrackingEnabled()
		{
			return m_limitAdTracking;
		}
	}

	public static Info getAdvertisingIdInfo(Context context) throws IOException, IllegalStateException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException
	{
		if (Looper.myLooper() == Looper.getMainLooper())
			throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
		int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
		if (status != ConnectionResult.SUCCESS)
			throw new GooglePlayServicesNotAvailableException(status);

		SharedPreferences preferences = context.getSharedPreferences("com.google.android.gms.ads.identifier", Context.MODE_PRIVATE);
		synchronized (AdvertisingIdClient.class)
		{
			String id = preferences.getString("id", null);
			if (id == null)
			{
				// Each app makes its own id here, unlike Play services, whose one id is shared
				// across the device.
				id = UUID.randomUUID().toString();
				preferences.edit().putString("id", id).commit();
			}
			// Always false here; Play services reports the user's setting.
			return new Info(id, false);
		}
	}
}
