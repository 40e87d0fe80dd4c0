/*
 * Exercises the newer NotificationManager from start to finish: scheduling and cancelling, firing
 * through ServiceImpl, arming the alarm again after a boot broadcast, consuming received
 * notifications, and delivery to the engine once a manager instance exists. The static helpers
 * alarms, shown, fireAlarm and scheduled are also imported by the other notification test classes.
 * Each test builds state through the static API and checks it through the shadows of AlarmManager
 * and the system notification service. The second test relies on notifications firing before any
 * manager instance is created.
 */
package com.eltanix.bf_notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.alvador.ninjump.GameActivity;
import com.alvador.ninjump.TestHost;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Calls NotificationManager as the engine does; the alarm, boot broadcast and notification tap come as the system sends them. */
@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest extends TestHost
{
	/**
	 * Gives the shadow of the application's AlarmManager, from which tests read the next armed
	 * alarm and its PendingIntent.
	 */
	public static ShadowAlarmManager alarms()
	{
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
	}

	/**
	 * Gives the shadow of the Android notification service; its size is the number of
	 * notifications currently posted.
	 */
	public static ShadowNotificationManager shown()
	{
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class));
	}

	/** Fires the armed alarm: it starts the service that it names, as the alarm manager would. */
	static void fireAlarm(Class<? extends Service> service, int notifications)
	{
		// The next alarm must already be due, so callers schedule something with a delay of zero
		// or less before calling this.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertTrue(alarm.triggerAtTime <= System.currentTimeMillis());
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		// The saved intent must name the given service class, so an alarm armed for another
		// service fails here.
		assertEquals(service.getName(), intent.getComponent().getClassName());
		// The service does its work on a worker rather than inside startCommand, so the wait below
		// is needed before checking what was posted.
		Service started = Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
		// The service's worker posts, then records what it fired, then stops itself.
		waitFor(() -> shown().size() == notifications && shadowOf(started).isStoppedBySelf());
	}

	/**
	 * Gives the first scheduled notification whose category matches, or null when none matches.
	 */
	static Notification scheduled(String category)
	{
		for (Notification notification : NotificationManager.getScheduledLocalNotifications())
			if (notification.getCategory().equals(category))
				return notification;
		return null;
	}

	@Test
	public void schedulesListsCancelsFiresAndRearmsAtBoot()
	{
		Robolectric.buildActivity(GameActivity.class).setup();
		// notifyIn and notifyAt return null when scheduling succeeds. Here the category comes
		// first and the message second, the reverse of LocalNotificationManager.
		assertNull(NotificationManager.notifyIn("lives", "Your lives are full", new String[] { "level", "3" }, 0));
		assertNull(NotificationManager.notifyAt("bonus", "Your daily bonus is waiting", null, System.currentTimeMillis() + 3600000));
		assertEquals(2, NotificationManager.getScheduledLocalNotifications().length);
		NotificationManager.cancelScheduledLocalNotification(scheduled("bonus").getIdentifier());
		// An unknown identifier is ignored, so only the bonus removal counts and one notification
		// stays scheduled.
		NotificationManager.cancelScheduledLocalNotification("unknown");
		assertEquals(1, NotificationManager.getScheduledLocalNotifications().length);
		String lives = scheduled("lives").getIdentifier();

		fireAlarm(NotificationManager.ServiceImpl.class, 1);
		android.app.Notification posted = shown().getAllNotifications().get(0);
		assertEquals("NinJump", shadowOf(posted).getContentTitle());
		assertEquals("Your lives are full", shadowOf(posted).getContentText());
		// Once fired, the notification leaves the scheduled list and appears in the received list
		// under the same identifier. The engine is given its category, message and parameters.
		waitForLog("nativeOnNotificationReceived(Notification LOCAL " + lives + ", category lives, message Your lives are full, parameters [level, 3])");
		assertEquals(0, NotificationManager.getScheduledLocalNotifications().length);
		assertEquals(lives, NotificationManager.getReceivedLocalNotifications()[0].getIdentifier());

		// a reboot drops the alarms; the boot broadcast arms the next one again
		NotificationManager.notifyIn("bonus", "Your daily bonus is waiting", null, 3600000);
		long due = scheduled("bonus").getExpiration();
		// Cancelling the alarm directly does what a reboot does to it, while the notification
		// itself stays scheduled with its expiration.
		RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class).cancel(alarms().getNextScheduledAlarm().operation);
		assertNull(alarms().getNextScheduledAlarm());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The boot broadcast is delivered on the main looper, so the looper is idled before
		// checking that the alarm is armed again for the same time.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(due, alarms().getNextScheduledAlarm().triggerAtTime);

		// consuming a received notification removes it and its shown notification; a scheduled one stays
		NotificationManager.consumeReceivedNotification(scheduled("bonus").getIdentifier());
		NotificationManager.consumeReceivedNotification(lives);
		assertEquals(0, NotificationManager.getReceivedLocalNotifications().length);
		assertEquals(0, shown().size());
		assertEquals(1, NotificationManager.getScheduledLocalNotifications().length);
	}

	@Test
	public void dueNotificationsOfOneCategoryShareOneAndReachTheEngineOnceTheGameRuns() throws Exception
	{
		// Two due "lives" notifications and one without a category post as two notifications. The
		// lives one lists its messages newest first, with number 2.
		NotificationManager.notifyIn("lives", "One life is back", null, -2000);
		NotificationManager.notifyIn("lives", "Your lives are full", null, -1000);
		NotificationManager.notifyIn("", "A new level is open", null, 0);
		fireAlarm(NotificationManager.ServiceImpl.class, 2);
		List<android.app.Notification> posted = shown().getAllNotifications();
		// The order of the two posted notifications is not fixed, so the one that carries text
		// lines is picked.
		android.app.Notification lives = posted.get(0).extras.getCharSequenceArray(android.app.Notification.EXTRA_TEXT_LINES) != null ? posted.get(0) : posted.get(1);
		assertArrayEquals(new CharSequence[] { "Your lives are full", "One life is back" }, lives.extras.getCharSequenceArray(android.app.Notification.EXTRA_TEXT_LINES));
		assertEquals(2, lives.number);
		// No manager instance exists yet, so nothing has reached the engine.
		assertFalse(logged("nativeOnNotificationReceived"));

		// the engine creates the manager once the game runs: what fired meanwhile reaches it then
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		// The constructor is private, so reflection creates the instance as the engine would.
		// Creating it delivers all three notifications that fired meanwhile.
		Constructor<NotificationManager> create = NotificationManager.class.getDeclaredConstructor();
		create.setAccessible(true);
		create.newInstance();
		assertEquals(3, log().stream().filter(m -> m.startsWith("nativeOnNotificationReceived(Notification LOCAL")).count());

		// tapping the notification brings the game forward, and it tells the engine which one it was
		lives.contentIntent.send();
		Intent launch = shadowOf((Application)RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), launch.getComponent().getClassName());
		String identifier = launch.getStringExtra("notification_identifier");
		game.newIntent(launch);
		assertTrue(logged("nativeOnRecordLaunchFromNotification(" + identifier + ")"));
		assertTrue(Arrays.stream(NotificationManager.getReceivedLocalNotifications()).anyMatch(n -> n.getIdentifier().equals(identifier) && n.getCategory().equals("lives")));
	}
}
