/* Stand-in for Amazon Device Messaging (a device messaging service these machines lack): the
 * client that asks the device service for a registration. The registration id is a SHA-256 digest
 * of the package name and a random id made once per install, kept in the app's preferences; the
 * device service hands it to the app's receiver in a registration broadcast. */
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

public class ADM
{
	static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";

	private final Context m_context;
	private final SharedPreferences m_preferences;

	public ADM(Context context)
	{
		m_context = context.getApplicationContext();
		m_preferences = m_context.getSharedPreferences("com.amazon.device.messaging", Context.MODE_PRIVATE);
	}

	public String getRegistrationId()
	{
		return m_preferences.getString("registration_id", null);
	}

	public void startRegister()
	{
		String packageName = m_context.getPackageName();
		Intent intent = new Intent(ACTION_REGISTRATION).setPackage(packageName).addCategory(packageName);
		try
		{
			byte[] digest = MessageDigest.getInstance("SHA-256").digest((packageName + "|" + UUID.randomUUID()).getBytes("UTF-8"));
			String registrationId = String.format("%064x", new BigInteger(1, digest));
			m_preferences.edit().putString("registration_id", registrationId).commit();
			intent.putExtra("registration_id", registrationId);
		}
		catch (Exception e)
		{
			intent.putExtra("error", "SERVICE_NOT_AVAILABLE");
		}
		m_context.sendBroadcast(intent);
	}
}
