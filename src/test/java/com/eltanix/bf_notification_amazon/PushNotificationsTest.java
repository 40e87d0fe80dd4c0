/*
 * Tests the Amazon device messaging path: registering for a token, reporting the token or an error
 * to the engine, and posting an incoming message. A broadcast reaches the app's receiver, which
 * starts PushNotificationListenerService, and handleNext runs that service step by step.
 * PushNotifications keeps static state, which is reset after each test.
 */
package com.eltanix.bf_notification_amazon;

import static com.eltanix.bf_notification.NotificationManagerTest.shown;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alvador.ninjump.GameActivity;
import com.amazon.device.messaging.ADM;
import com.alvador.ninjump.TestHost;
import com.eltanix.bf_core.jni.NativeHandle;
import com.eltanix.bf_notification.NotificationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Calls PushNotifications as the engine does; the device messaging service answers through the app's receiver and service. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest extends TestHost
{
	/**
	 * The native handle and registration id are static fields of PushNotifications, so without
	 * this reset the next test would start out already registered.
	 */
	@After
	public void reset() throws Exception
	{
		set(PushNotifications.class, "m_handle", new NativeHandle());
		set(PushNotifications.class, "m_registrationId", null);
	}

	/** Runs the handler service that the receiver started with the device service's intent. */
	private static void handleNext()
	{
		// Idling the main looper delivers the pending broadcast, whose receiver starts the handler
		// service; that started intent is then run in the service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf((Application)RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(PushNotificationListenerService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void registersAndPostsAMessage()
	{
		Robolectric.buildActivity(GameActivity.class).setup();
		PushNotifications push = new PushNotifications();
		// A second request while the first is pending is refused at once with code 1, Request In
		// Flight, under its own request id 4. Request 3 gets the token once the service handles
		// the registration.
		push.registerForRemoteNotifications(3);
		push.registerForRemoteNotifications(4);
		assertTrue(logged("amazon nativeOnPushTokenReceived(null, 4, PlatformError(notification, 1, Request In Flight))"));
		handleNext();
		// The token is expected as 64 lowercase hex characters.
		waitFor(() -> log().stream().anyMatch(m -> m.matches("amazon nativeOnPushTokenReceived\\([0-9a-f]{64}, 3, null\\)")));
		String id = new ADM(RuntimeEnvironment.getApplication()).getRegistrationId();
		// Once registered, a further request answers at once with the known registration id.
		push.registerForRemoteNotifications(5);
		assertTrue(logged("amazon nativeOnPushTokenReceived(" + id + ", 5, null)"));

		// The intent needs the app's package and category to reach its receiver. Its message extra
		// becomes the posted text and a REMOTE entry in the received list.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.amazon.device.messaging.intent.RECEIVE")
			.setPackage("com.alvador.ninjump").addCategory("com.alvador.ninjump").putExtra("message", "Your friend sent you a life"));
		handleNext();
		waitForLog("nativeOnNotificationReceived(Notification REMOTE");
		assertEquals("Your friend sent you a life", shadowOf(shown().getAllNotifications().get(0)).getContentText());
		assertEquals("Your friend sent you a life", NotificationManager.getReceivedRemoteNotifications()[0].getMessage());
	}

	@Test
	public void aRegistrationErrorReachesTheEngine()
	{
		new PushNotifications().registerForRemoteNotifications(6);
		// A registration intent carrying an error extra reports code 3 to the pending request 6,
		// with the error text appended to the message.
		Robolectric.buildService(PushNotificationListenerService.class, new Intent("com.amazon.device.messaging.intent.REGISTRATION")
			.putExtra("error", "SERVICE_NOT_AVAILABLE")).create().startCommand(0, 1);
		waitForLog("amazon nativeOnPushTokenReceived(null, 6, PlatformError(notification, 3, Token Refresh Failed: SERVICE_NOT_AVAILABLE))");
	}
}
