/*
 * Drives BFSwrve as the engine would: sessions, events, purchases, user attributes, resources,
 * in-app messages, the push token and the install referrer. What was sent is read back from INFO
 * entries under the SwrveSDK tag, one entry per sent batch. Inputs are set up through the "swrve"
 * shared preferences, where resources and campaigns are stored before a refresh. Each test
 * launches GameActivity before starting a session.
 */
package com.eltanix.bf_swrve;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.alvador.ninjump.GameActivity;
import com.alvador.ninjump.TestHost;
import com.eltanix.bf_core.application.ApplicationContext;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Calls BFSwrve as the engine does, under a launched GameActivity. */
@RunWith(RobolectricTestRunner.class)
public class BFSwrveTest extends TestHost
{
	/** What the Swrve stand-in sent, one batch each. */
	private static List<String> batches()
	{
		// Only INFO entries count as batches; entries at other levels under the same tag are
		// skipped.
		List<String> batches = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SwrveSDK"))
			if (item.type == Log.INFO)
				batches.add(item.msg);
		return batches;
	}

	private static void store(String key, String json)
	{
		// commit writes synchronously, so the values are in place before the next refresh reads
		// them.
		RuntimeEnvironment.getApplication().getSharedPreferences("swrve", 0).edit().putString(key, json).commit();
	}

	private static BFSwrve start()
	{
		Robolectric.buildActivity(GameActivity.class).setup();
		BFSwrve swrve = new BFSwrve(false);
		swrve.startSession(7, "key");
		return swrve;
	}

	@Test
	public void sessionSendsEventsPurchasesAndAttributes()
	{
		Robolectric.buildActivity(GameActivity.class).setup();
		BFSwrve swrve = new BFSwrve(false);
		// A session started for a user puts that id in the batch header; the later session without
		// one gets a 36-character hex id.
		swrve.startSessionForUser(7, "key", "player1");
		swrve.sendEvent("start");
		swrve.sendEvent("level", new String[] { "n" }, new String[] { "3" });
		swrve.sendEvent("end", new HashMap<>(Collections.singletonMap("score", "9")));
		// The cost 2.5 is expected as "2" and the given amount 10 as "10.0" in the sent events.
		swrve.sendPurchasedItemEvent("sword", "gold", 2.5f, 1);
		swrve.sendCurrencyGivenEvent("gold", 10);
		swrve.sendUnvalidatedIAPEvent(new String[] { "gold" }, new long[] { 100 }, new String[] { "gem" }, new long[] { 1 }, 0.99, "EUR", "coins", 1);
		swrve.associateUserInformation("level", "3");
		swrve.associateUserInformation(new String[] { "name", "team" }, new String[] { "Ann", "red" });
		// Disassociating sends the attribute with a null value, as the "team":null payload below
		// shows.
		swrve.disassociateUserInformation(new String[] { "team" });
		// Starting a second session ends the first, so the first batch closes with session_end and
		// the second batch, sent on dispose, is for app 8. Exactly two batches result.
		swrve.startSession(8, "key2");
		swrve.dispose();

		String batch = batches().get(0);
		assertTrue(batch, batch.startsWith("batch for app 7 (key), user player1: [{\"type\":\"session_start\""));
		for (String sent : new String[] { "\"name\":\"start\"}", "\"name\":\"level\",\"payload\":{\"n\":\"3\"}", "\"name\":\"end\",\"payload\":{\"score\":\"9\"}",
			"\"item\":\"sword\",\"currency\":\"gold\",\"cost\":\"2\",\"quantity\":\"1\"", "\"given_currency\":\"gold\",\"given_amount\":\"10.0\"",
			"\"product_id\":\"coins\",\"quantity\":\"1\",\"cost\":\"0.99\",\"local_currency\":\"EUR\",\"rewards\":\"{gold=100, gem=-1}\"",
			"\"payload\":{\"level\":\"3\"}", "\"team\":\"red\"", "\"payload\":{\"team\":null}" })
			assertTrue(sent, batch.contains(sent));
		assertTrue(batch, batch.matches(".*\"type\":\"session_end\",\"time\":\\d+}]"));
		assertTrue(batches().get(1), batches().get(1).matches("batch for app 8 \\(key2\\), user [-0-9a-f]{36}: .*session_start.*session_end.*"));
		assertEquals(2, batches().size());
	}

	@Test
	public void refreshResourcesAnswersOnceThroughTheNativeCallback()
	{
		BFSwrve swrve = start();
		// Without stored resources the refresh answers 1 only after the looper clock moves ten
		// seconds. With stored resources it answers 0 at once, and no later 1 follows for the same
		// request.
		swrve.refreshResources(5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(logged("nativeResponseCodeCallback(5, 1)"));
		assertNull(swrve.getResourceAttributeAsString("shop", "title"));

		store("resources", "{\"shop\":{\"title\":\"Shop\"}}");
		swrve.refreshResources(6);
		assertTrue(logged("nativeResponseCodeCallback(6, 0)"));
		assertEquals("Shop", swrve.getResourceAttributeAsString("shop", "title"));
		assertNull(swrve.getResourceAttributeAsString("shop", "price"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(logged("nativeResponseCodeCallback(6, 1)"));
	}

	@Test
	public void eventShowsItsMessageUntilDismissed()
	{
		// Three campaigns: level_end with a custom button and a dismiss button, gift with only a
		// custom button, and wide with only a landscape format.
		store("campaigns", "{\"level_end\":{\"name\":\"Sale\",\"formats\":[{\"orientation\":\"Portrait\",\"buttons\":["
			+ "{\"name\":\"Shop\",\"type\":\"Custom\",\"action\":\"ninjump://shop\"},{\"name\":\"Close\",\"type\":\"Dismiss\"}]}]},"
			+ "\"gift\":{\"name\":\"Gift\",\"formats\":[{\"orientation\":\"Portrait\",\"buttons\":[{\"name\":\"Open\",\"type\":\"Custom\",\"action\":\"ninjump://gift\"}]}]},"
			+ "\"wide\":{\"name\":\"Wide\",\"formats\":[{\"orientation\":\"Landscape\"}]}}");
		BFSwrve swrve = start();
		// Campaigns load only on a refresh, so before it no message is available for the event.
		assertFalse(swrve.canShowInAppMessageForEvent("level_end"));
		swrve.refreshResources(1);
		assertTrue(swrve.canShowInAppMessageForEvent("level_end"));
		assertFalse(swrve.canShowInAppMessageForEvent("level_start"));

		swrve.sendEvent("level_end");
		// While one message is showing, the gift event shows nothing, leaving one dialog. Showing
		// the message pauses the application.
		swrve.sendEvent("gift");
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing() && logged("onApplicationPause(1)"));
		ViewGroup view = (ViewGroup)((ViewGroup)dialog.findViewById(android.R.id.content)).getChildAt(0);
		// Clicking the third child closes the dialog. The dismissal callback lists the message's
		// custom actions, and the application resumes.
		view.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(logged("nativeMessageDismissedCallback([ninjump://shop])") && logged("onApplicationPause(0)"));

		swrve.sendEvent("level_end");
		view = (ViewGroup)((ViewGroup)ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		// The second child opens its custom action as a URI in a new activity.
		view.getChildAt(1).performClick();
		Intent opened = shadowOf(ApplicationContext.getMainActivityInstance()).getNextStartedActivity();
		assertEquals("ninjump://shop", opened.getDataString());

		swrve.sendEvent("level_end");
		dialog = ShadowDialog.getLatestDialog();
		// Dismissing from code closes the dialog. Across the three level_end messages shown,
		// exactly two dismissal callbacks are expected.
		swrve.dismissInAppMessage();
		assertFalse(dialog.isShowing());
		assertEquals(2, log().stream().filter(m -> m.startsWith("nativeMessageDismissedCallback")).count());

		// The wide campaign has no portrait format, so no dialog is added. The failure goes out as
		// a view_failed event in the batch that ending the session sends.
		swrve.sendEvent("wide");
		swrve.endCurrentSession();
		assertEquals(3, ShadowDialog.getShownDialogs().size());
		assertTrue(batches().get(0).contains("\"name\":\"Swrve.Messages.view_failed\",\"payload\":{\"reason\":\"No format of Wide for Portrait\"}"));
	}

	@Test
	public void pushTokenAndInstallReferrerAreSent()
	{
		// The referrer broadcast arrives before any session, and the launch intent carries
		// swrve_push_id. Both, along with the token received beforehand, go into the first
		// session's batch.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
			.setPackage("com.alvador.ninjump").putExtra("referrer", "utm_source=mail"));
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("swrve_push_id", "42")).setup();
		BFSwrve swrve = new BFSwrve(true);
		ApplicationContext.getLifecycleProvider().onPushTokenReceived("tok1", "google");
		swrve.startSession(7, "key");
		assertTrue(batches().get(0).contains("\"registration_id\":\"tok1\""));
		assertTrue(batches().get(0).contains("\"payload\":{\"swrve.referrer_id\":\"utm_source=mail\"}"));

		// Here an amazon token sends nothing, while a google token sends a new batch with the
		// engagement for push 42 and the new registration id, and stores it under RegistrationId.
		ApplicationContext.getLifecycleProvider().onPushTokenReceived("tok2", "amazon");
		assertEquals(1, batches().size());
		ApplicationContext.getLifecycleProvider().onPushTokenReceived("tok3", "google");
		assertTrue(batches().get(1).contains("\"name\":\"Swrve.Messages.Push-42.engaged\""));
		assertTrue(batches().get(1).contains("\"registration_id\":\"tok3\""));
		assertEquals("tok3", RuntimeEnvironment.getApplication().getSharedPreferences("swrve", 0).getString("RegistrationId", null));
		swrve.dispose();
	}
}
