/* Stand-in for Google Cloud Messaging in Google Play services (a device service these machines
 * lack): the scope of a messaging token. */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging
{
	public static final String INSTANCE_ID_SCOPE = "GCM";
}
