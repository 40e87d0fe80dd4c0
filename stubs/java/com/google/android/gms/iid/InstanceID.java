/* Stand-in for Google Play services' instance ID (a device service these machines lack): this
 * install's instance id is a random UUID made once and kept in the app's preferences, and a token
 * is the instance id joined to a SHA-256 digest of the instance id, the authorized entity (the
 * sender id) and the scope. As on a device, a token is refused on the main thread and while Play
 * services is not installed. */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class InstanceID
{
	private final Context m_context;

	private InstanceID(Context context)
	{
		m_context = context;
	}

	public static InstanceID getInstance(Context context)
	{
		return new InstanceID(context.getApplicationContext());
	}

	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException
	{
		if (Looper.myLooper() == Looper.getMainLooper())
			throw new IOException("MAIN_THREAD");
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(m_context) != ConnectionResult.SUCCESS)
			throw new IOException("SERVICE_NOT_AVAILABLE");

		String id;
		SharedPreferences preferences = m_context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
		synchronized (InstanceID.class)
		{
			id = preferences.getString("id", null);
			if (id == null)
			{
				id = UUID.randomUUID().toString();
				preferences.edit().putString("id", id).commit();
			}
		}
		try
		{
			byte[] digest = MessageDigest.getInstance("SHA-256").digest((id + "|" + authorizedEntity + "|" + scope).getBytes("UTF-8"));
			return id + ":" + Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IOException(e);
		}
	}
}
