/*
 * Tests the social screens and score calls under Robolectric. showSocial and the location screen's
 * menu start activities, and each started screen's web view loads a page under SdkSetup.baseUrl.
 * Scores set through PPYSocial are checked by clearing Papaya.papaya, starting the SDK again and
 * reading PPYSession. The tests share that static instance, so it is cleared after each test.
 */
package com.jalvedex.social;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alvador.ninjump.TestHost;
import com.jalvedex.core.Papaya;
import com.jalvedex.core.SdkSetup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class PPYSocialTest extends TestHost
{
	/**
	 * Activities started on this application are recorded by its shadow, so getNextStartedActivity
	 * hands back their intents one by one, oldest first.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void stopSdk()
	{
		// Clearing the static instance keeps the next test from seeing the SDK state this test
		// built. The last test expects no session before Papaya.start.
		Papaya.papaya = null;
	}

	/** Creates the screen that the intent starts, and answers the URL its web view loaded. */
	@SuppressWarnings("unchecked")
	static String open(Intent intent) throws Exception
	{
		// The intent names its screen only as a class-name string, so the class is loaded by
		// reflection, and the unchecked cast needs the annotation. An intent without a component
		// throws NullPointerException here.
		Class<? extends Activity> screen = (Class<? extends Activity>)Class.forName(intent.getComponent().getClassName());
		// setup() runs the screen through create, start and resume, so its web view has already
		// been told its URL when loadedUrl reads it.
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		return loadedUrl(activity);
	}

	static String loadedUrl(Activity activity)
	{
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The web view must be the first child of the content frame, or the cast throws
		// ClassCastException. The shadow gives back the argument of the last loadUrl.
		return shadowOf((WebView)content.getChildAt(0)).getLastLoadedUrl();
	}

	@Test
	public void showSocialOpensTheSocialScreenOnThePage() throws Exception
	{
		PPYSocial.showSocial(app, 0);
		// The page number goes into the query, so page 0 gives "social?page=0" and page 5 gives
		// "social?page=5".
		assertEquals(SdkSetup.baseUrl + "social?page=0", open(shadowOf(app).getNextStartedActivity()));
		assertEquals("en", SdkSetup.language);
		PPYSocial.showSocial(app, 5);
		assertEquals(SdkSetup.baseUrl + "social?page=5", open(shadowOf(app).getNextStartedActivity()));
	}

	@Test
	public void locationScreenMenuOpensTheOtherScreensOnTheirPages() throws Exception
	{
		PPYSocialLocationActivity location = Robolectric.buildActivity(PPYSocialLocationActivity.class).setup().get();
		assertEquals(SdkSetup.baseUrl + "location", loadedUrl(location));
		// RoboMenu gives a real Menu for onCreateOptionsMenu to fill.
		Menu menu = new RoboMenu(location);
		assertTrue(location.onCreateOptionsMenu(menu));
		assertEquals(5, menu.size());
		assertEquals("Apps", menu.getItem(1).getTitle());
		// Item 1 ("Apps") opens static_moreapps and item 2 opens static_more. The location
		// activity starts them, so its shadow, not the application's, holds the intents.
		location.onMenuItemSelected(0, menu.getItem(1));
		assertEquals(SdkSetup.baseUrl + "static_moreapps", open(shadowOf(location).getNextStartedActivity()));
		location.onMenuItemSelected(0, menu.getItem(2));
		assertEquals(SdkSetup.baseUrl + "static_more", open(shadowOf(location).getNextStartedActivity()));
	}

	@Test
	public void scoreSetIsReadBackFromTheServer()
	{
		PPYSocial.showSocial(app, 0);
		PPYSocial.setScore(120, "ninjumpandroid");
		PPYSocial.setScore(80, "ninjumpandroid");
		// Setting 80 after 120 still reads 120, so a lower score does not replace a higher one.
		assertEquals(120, PPYSession.getInstance().getScore("ninjumpandroid"));
		// A new start logs in again with this install's secret and gets the best from the server.
		Papaya.papaya = null;
		Papaya.start(app);
		assertEquals(120, PPYSession.getInstance().getScore("ninjumpandroid"));
		// A name that was never scored reads as 0.
		assertEquals(0, PPYSession.getInstance().getScore("other"));
	}

	@Test
	public void aScoreSetWhileTheConnectionIsLostIsDropped()
	{
		PPYSocial.showSocial(app, 0);
		PPYSocial.setScore(120, "ninjumpandroid");
		// With no active network, the CONNECTIVITY_ACTION broadcast ends the login. waitFor polls
		// until it has ended, so the 200 is set while logged out and is not kept.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> !PPYSession.getInstance().isLoggedIn());
		PPYSocial.setScore(200, "ninjumpandroid");
		Papaya.papaya = null;
		Papaya.start(app);
		assertEquals(120, PPYSession.getInstance().getScore("ninjumpandroid"));
	}

	@Test
	public void beforeTheSdkStartsThereIsNoSessionAndScoresAreDropped()
	{
		assertNull(PPYSession.getInstance());
		PPYSocial.setScore(120, "ninjumpandroid");
		Papaya.start(app);
		assertEquals(0, PPYSession.getInstance().getScore("ninjumpandroid"));
	}
}
