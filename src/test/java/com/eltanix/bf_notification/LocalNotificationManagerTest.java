/*
 * Drives the older static LocalNotificationManager API: it schedules three notifications, looks
 * them up by identifier, fires the due alarm through the service that the alarm names, and
 * cancels. The fireAlarm and shown helpers come from NotificationManagerTest, so alarms and posted
 * notifications are read from the shadows of the system services. Notification resources are
 * cached before the first notifyIn call.
 */
package com.eltanix.bf_notification;

import static com.eltanix.bf_notification.NotificationManagerTest.fireAlarm;
import static com.eltanix.bf_notification.NotificationManagerTest.shown;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.alvador.ninjump.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Calls the older LocalNotificationManager and NotificationUI as the engine does; the alarm comes as the system sends it. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationManagerTest extends TestHost
{
	@Test
	public void schedulesListsFiresOneNotificationPerCategoryAndCancels()
	{
		LocalNotificationManager.cacheNotificationResources();
		// The first two are already due and share the "lives" category, so firing posts them as
		// one notification with number 2. The bonus is an hour away and stays armed.
		assertTrue(LocalNotificationManager.notifyIn("One life is back", "lives", null, -1000));
		assertTrue(LocalNotificationManager.notifyIn("Your lives are full", "lives", new String[] { "level", "3" }, 0));
		assertTrue(LocalNotificationManager.notifyAt("Your daily bonus is waiting", "bonus", null, System.currentTimeMillis() + 3600000));
		String[] identifiers = LocalNotificationManager.getScheduledLocalNotifications();
		assertEquals(3, identifiers.length);
		String full = null;
		// Identifiers are opaque, so the one for the "Your lives are full" message is found by its
		// text.
		for (String identifier : identifiers)
			if (LocalNotificationManager.getScheduledLocalNotification(identifier).getMessage().equals("Your lives are full"))
				full = identifier;
		assertEquals("lives", LocalNotificationManager.getScheduledLocalNotification(full).getCategory());
		assertArrayEquals(new String[] { "level", "3" }, LocalNotificationManager.getScheduledLocalNotification(full).getParameters());

		fireAlarm(LocalNotificationManager.ServiceImpl.class, 1);
		android.app.Notification posted = shown().getAllNotifications().get(0);
		assertEquals("NinJump", shadowOf(posted).getContentTitle());
		assertEquals("Your lives are full", shadowOf(posted).getContentText());
		assertEquals(2, posted.number);

		// Firing left all three in the scheduled list; cancelling one drops the count from 3 to 2
		// and also removes its posted notification.
		LocalNotificationManager.cancelScheduledLocalNotification(full);
		assertEquals(0, shown().size());
		assertEquals(2, LocalNotificationManager.getScheduledLocalNotifications().length);
		assertNull(LocalNotificationManager.getScheduledLocalNotification(full));

		// A notification with an empty category still posts when fired, and cancelAll then clears
		// everything shown.
		LocalNotificationManager.notifyIn("A new level is open", "", null, 0);
		fireAlarm(LocalNotificationManager.ServiceImpl.class, 1);
		NotificationUI.cancelAll();
		assertEquals(0, shown().size());
	}
}
