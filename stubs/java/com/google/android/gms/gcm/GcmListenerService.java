/* Stand-in for Google Cloud Messaging in Google Play services (a device service these machines
 * lack): the service that Play services starts with a message's intent (action
 * com.google.android.c2dm.intent.RECEIVE, the payload as extras and the sender in "from"); it hands
 * the payload to onMessageReceived on a background thread, one message at a time. */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service
{
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	public void onMessageReceived(String from, Bundle data)
	{
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId)
	{
		if (intent != null && ACTION_RECEIVE.equals(intent.getAction()))
		{
			AsyncTask.SERIAL_EXECUTOR.execute(new Runnable()
			{
				@Override
				public void run()
				{
					Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
					String from = data.getString("from");
					data.remove("from");
					onMessageReceived(from, data);
					stopSelf(startId);
				}
			});
		}
		else
		{
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
