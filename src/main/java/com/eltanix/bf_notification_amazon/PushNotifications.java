package com.eltanix.bf_notification_amazon;

import android.content.Intent;
import android.os.Bundle;

import com.amazon.device.messaging.ADM;
import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.jni.NativeHandle;
import com.eltanix.bf_notification.Notification;
import com.eltanix.bf_notification.NotificationManager;

/**
 * The Amazon Device Messaging twin of bf_notification_google.PushNotifications. ADM answers a
 * registration through PushNotificationListenerService, which calls the static methods here; the
 * registration id goes to native code with the handle from registerForRemoteNotifications.
 */
public class PushNotifications extends LifecycleListener
{
	private static NativeHandle m_handle = new NativeHandle();
	private static String m_registrationId = null;

	static native void nativeOnPushTokenReceived(String token, long handle, PlatformError pe);

	public PushNotifications()
	{
		ApplicationContext.getLifecycleProvider().addLifecycleListener(this);
	}

	public void dispose()
	{
		ApplicationContext.getLifecycleProvider().removeLifecycleListener(this);
	}

	// The payload arrives as the intent's extras, as the Google path's data bundle does.
	public static Notification handleRemoteNotification(Intent intent)
	{
		Bundle extras = intent.getExtras();
		return (extras == null) ? null : com.eltanix.bf_notification_google.PushNotifications.handleRemoteNotification(extras);
	}

	@Override
	public void onApplicationLaunch()
	{
		String registrationId = m_registrationId;
		if (registrationId != null)
		{
			ApplicationContext.getLifecycleProvider().onPushTokenReceived(registrationId, "amazon");
		}
	}

	public static synchronized void onRegistered(String registrationId)
	{
		m_registrationId = registrationId;
		ApplicationContext.getLifecycleProvider().onPushTokenReceived(registrationId, "amazon");
		nativeOnPushTokenReceived(registrationId, m_handle.swap().get(), null);
	}

	public static synchronized void onRegistrationError(String errorId)
	{
		nativeOnPushTokenReceived(null, m_handle.swap().get(), NotificationManager.createPlatformError(NotificationManager.JavaResult_TokenRefreshFailed, errorId));
	}

	public static synchronized void onUnregistered(String registrationId)
	{
		m_registrationId = null;
	}

	/**
	 * Answers at once with a known registration id; otherwise ADM registers and answers through
	 * onRegistered or onRegistrationError.
	 */
	public void registerForRemoteNotifications(long handle)
	{
		if (!m_handle.set(handle))
		{
			nativeOnPushTokenReceived(null, handle, NotificationManager.createPlatformError(NotificationManager.JavaResult_RequestInFlight));
			return;
		}

		ADM adm = new ADM(ApplicationContext.getMainApplicationInstance());
		String registrationId = adm.getRegistrationId();
		if (registrationId != null)
		{
			onRegistered(registrationId);
		}
		else
		{
			adm.startRegister();
		}
	}
}
