/* Stand-in for Amazon Device Messaging (a device messaging service these machines lack): the app's
 * handler service, started by its ADMMessageReceiver with the device service's intent. A
 * registration intent carries "registration_id", "error" or "unregistered"; a message intent
 * carries the payload as extras. */
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService
{
	public ADMMessageHandlerBase(String name)
	{
		super(name);
	}

	protected abstract void onMessage(Intent intent);

	protected abstract void onRegistered(String registrationId);

	protected abstract void onRegistrationError(String errorId);

	protected abstract void onUnregistered(String registrationId);

	@Override
	protected final void onHandleIntent(Intent intent)
	{
		if (ADM.ACTION_RECEIVE.equals(intent.getAction()))
			onMessage(intent);
		else if (intent.hasExtra("error"))
			onRegistrationError(intent.getStringExtra("error"));
		else if (intent.hasExtra("unregistered"))
			onUnregistered(intent.getStringExtra("unregistered"));
		else if (intent.hasExtra("registration_id"))
			onRegistered(intent.getStringExtra("registration_id"));
	}
}
