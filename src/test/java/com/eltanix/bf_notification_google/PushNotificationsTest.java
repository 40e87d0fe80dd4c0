/*
 * Tests the Play services push path. Creating PushNotifications with a sender id starts
 * PushNotificationRegistrationIntentService, which fetches a token and hands it to the engine, and
 * to BFSwrve when a session starts. Tests control whether Play services is present by adding or
 * removing its package. A request made while another is pending is refused, and messages arrive
 * through PushNotificationListenerService. The registration service keeps the token and sender id
 * in static fields, which are cleared after each test.
 */
package com.eltanix.bf_notification_google;

import static com.eltanix.bf_notification.NotificationManagerTest.shown;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.RingtoneManager;

import com.alvador.ninjump.GameActivity;
import com.alvador.ninjump.TestHost;
import com.eltanix.bf_notification.NotificationManager;
import com.eltanix.bf_swrve.BFSwrve;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Calls PushNotifications as the engine does; Play services starts the listener services as it would. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest extends TestHost
{
	@After
	public void reset() throws Exception
	{
		set(PushNotificationRegistrationIntentService.class, "InstanceIDToken", null);
		set(PushNotificationRegistrationIntentService.class, "GCMNotificationSenderID", null);
	}

	/**
	 * Adds or removes the Play services package in the shadow package manager; the last test shows
	 * that requests succeed or fail depending on this.
	 */
	private static void playServices(boolean installed)
	{
		PackageInfo services = new PackageInfo();
		services.packageName = "com.google.android.gms";
		if (installed)
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(services);
		else
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(services.packageName);
	}

	/**
	 * Every PushNotifications in these tests gets this sender id, which deliver also puts in its
	 * from extra.
	 */
	private static PushNotifications create()
	{
		PushNotifications push = new PushNotifications();
		push.setGCMNotificationSenderID("1234567890");
		return push;
	}

	@Test
	public void registrationHandsTheTokenToTheEngineAndAtLaunchToSwrve()
	{
		playServices(true);
		PushNotifications push = create();
		Application application = RuntimeEnvironment.getApplication();
		// Creating the object with a sender id has already started the registration service,
		// before any request.
		assertEquals(PushNotificationRegistrationIntentService.class.getName(), shadowOf(application).getNextStartedService().getComponent().getClassName());
		push.registerForRemoteNotifications(7);
		waitForLog("google nativeOnPushTokenReceived(");
		String token = push.getInstanceIDToken();
		// The token is expected as a 36-character hyphenated hex id, a colon, and 43 URL-safe
		// base64 characters.
		assertTrue(token, token.matches("[-0-9a-f]{36}:[-_0-9A-Za-z]{43}"));
		assertTrue(logged("google nativeOnPushTokenReceived(" + token + ", 7, null)"));
		// A later request answers at once with the kept token.
		push.registerForRemoteNotifications(8);
		assertTrue(logged("google nativeOnPushTokenReceived(" + token + ", 8, null)"));

		BFSwrve swrve = new BFSwrve(true);
		Robolectric.buildActivity(GameActivity.class).setup();
		// A session started after the token was fetched sends it as registration_id in the batch
		// logged under the SwrveSDK tag.
		swrve.startSession(7, "key");
		waitFor(() -> ShadowLog.getLogsForTag("SwrveSDK").stream().anyMatch(item -> item.msg.contains("\"registration_id\":\"" + token + "\"")));
		swrve.dispose();

		// a token refresh from Play services fetches the token again
		Robolectric.buildService(PushNotificationIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);
		assertEquals(PushNotificationRegistrationIntentService.class.getName(), shadowOf(application).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void theRegistrationServiceHandsTheTokenToTheEngine()
	{
		playServices(true);
		Robolectric.buildActivity(GameActivity.class).setup();
		create();
		// Run directly with no pending engine request, the service reports the token under request
		// id 0.
		Robolectric.buildService(PushNotificationRegistrationIntentService.class).create().startCommand(0, 1);
		waitForLog("google nativeOnPushTokenReceived(");
		assertTrue(logged("google nativeOnPushTokenReceived(" + PushNotificationRegistrationIntentService.getInstanceIDToken() + ", 0, null)"));
	}

	@Test
	public void aRequestInFlightAndMissingPlayServicesAreReported()
	{
		// Pausing the AsyncTask executor keeps request 1 pending, so request 2 finds it in flight.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		PushNotifications push = create();
		push.registerForRemoteNotifications(1);
		push.registerForRemoteNotifications(2);
		assertTrue(logged("google nativeOnPushTokenReceived(null, 2, PlatformError(notification, 1, Request In Flight))"));
		// Running the queued task while Play services is absent fails request 1 with code 2.
		background.runAll();
		waitForLog("google nativeOnPushTokenReceived(null, 1, PlatformError(notification, 2, ");

		playServices(true);
		push.registerForRemoteNotifications(3);
		background.runAll();
		waitForLog("google nativeOnPushTokenReceived(" + push.getInstanceIDToken() + ", 3, null)");
		// With a token already known but Play services removed, the answer carries both the token
		// and error code 2, Not Available.
		playServices(false);
		push.registerForRemoteNotifications(4);
		assertTrue(logged("google nativeOnPushTokenReceived(" + push.getInstanceIDToken() + ", 4, PlatformError(notification, 2, Not Available: Remote notifications not available.))"));
	}

	private static void deliver(Intent message)
	{
		// The action and the from extra make the intent a Play services message for this sender.
		Robolectric.buildService(PushNotificationListenerService.class, message.setAction("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "1234567890")).create().startCommand(0, 1);
	}

	@Test
	public void aMessageIsPostedAndRecordedAsReceived()
	{
		Robolectric.buildActivity(GameActivity.class).setup();
		// A message without a "message" extra posts nothing, so only the second delivery is shown.
		deliver(new Intent().putExtra("score", "42"));
		deliver(new Intent().putExtra("message", "A friend beat your score").putExtra("sound", "default"));
		waitForLog("nativeOnNotificationReceived(Notification REMOTE");
		assertEquals(1, shown().size());
		android.app.Notification posted = shown().getAllNotifications().get(0);
		assertEquals("A friend beat your score", shadowOf(posted).getContentText());
		// The sound "default" maps to the default notification ringtone. The received notification
		// keeps the name "default", and its parameters contain the message extras as keys and
		// values.
		assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), posted.sound);
		com.eltanix.bf_notification.Notification[] received = NotificationManager.getReceivedRemoteNotifications();
		assertEquals(1, received.length);
		assertEquals("default", received[0].getSoundResourceFileName());
		assertTrue(Arrays.asList(received[0].getParameters()).containsAll(Arrays.asList("message", "A friend beat your score", "sound")));
	}
}
