/*
 * Receives Amazon Device Messaging callbacks and hands each one to PushNotifications. Incoming
 * messages become Notification objects that go on to NotificationManager.
 */
package com.eltanix.bf_notification_amazon;

import android.content.Intent;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.eltanix.bf_notification.Notification;
import com.eltanix.bf_notification.NotificationManager;

public class PushNotificationListenerService extends ADMMessageHandlerBase
{
	public static class ADMReceiver extends ADMMessageReceiver
	{
		public ADMReceiver()
		{
			// Binds the receiver to this handler class, so ADM routes its intents here.
			super(PushNotificationListenerService.class);
		}
	}

	public PushNotificationListenerService()
	{
		super("com.eltanix.bf_notification_amazon.PushNotificationListenerService");
	}

	@Override
	protected void onMessage(final Intent intent)
	{
		final Notification notification = PushNotifications.handleRemoteNotification(intent);
		// A null result means the intent gave no notification, so nothing is dispatched.
		if (notification != null)
		{
			NotificationManager.onNotificationReceived(notification);
		}
	}

	@Override
	protected void onRegistered(final String newRegistrationId)
	{
		// The registration id is passed through unchanged, as are the error and unregistration ids
		// below.
		PushNotifications.onRegistered(newRegistrationId);
	}

	@Override
	protected void onRegistrationError(final String errorId)
	{
		PushNotifications.onRegistrationError(errorId);
	}

	@Override
	protected void onUnregistered(final String registrationId)
	{
		PushNotifications.onUnregistered(registrationId);
	}
}
