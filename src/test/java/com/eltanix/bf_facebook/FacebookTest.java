/*
 * Drives the Facebook module under a launched GameActivity and reads its answers from the logged
 * native callbacks. Each test starts the module and waits for the SDK-initialised callback. Many
 * tests then log in by answering the login screen and issue requests. Some requests are answered
 * at once, checked with logged(). Others arrive later, so the test waits with waitForLog or
 * waitForMatch. The screens the module opens for a result are answered by hand through the
 * activity shadow. The after-hook clears the current token and the Graph user table, so no test
 * sees another test's login or data.
 */
package com.eltanix.bf_facebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alvador.ninjump.GameActivity;
import com.alvador.ninjump.TestHost;
import com.facebook.AccessToken;
import com.facebook.Graph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Calls Facebook as the engine does, under a launched GameActivity; the test plays the user on the Facebook screens. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest extends TestHost
{
	/**
	 * Expected error strings shared across tests: code 2 when the user backs out of a screen, and
	 * code 3 for a second call of the same kind while one is still pending.
	 */
	private static final String CANCELLED = "PlatformError(facebook, 2, Cancelled)";
	private static final String IN_FLIGHT = "PlatformError(facebook, 3, Request In Flight)";

	/**
	 * Shadow of the activity created by start. answer reads the screens started from it, so start
	 * must run before answer.
	 */
	private ShadowActivity m_game;

	/**
	 * Clears static state shared between tests, the current access token and the reflected s_users
	 * field of Graph, so the next test starts logged out with a fresh user table.
	 */
	@After
	public void resetFacebook() throws Exception
	{
		AccessToken.setCurrentAccessToken(null);
		set(Graph.class, "s_users", null);
	}

	/**
	 * Launches the game, builds the module with app id 4242 and blocks until the init callback is
	 * logged. queryBirthday makes login ask for user_birthday, as loginMakesATokenUntilLogout
	 * checks.
	 */
	private Facebook start(boolean queryBirthday)
	{
		m_game = shadowOf(Robolectric.buildActivity(GameActivity.class).setup().get());
		Facebook facebook = new Facebook("4242", queryBirthday);
		waitForLog("nativeSDKInitializedCallback()");
		return facebook;
	}

	/**
	 * Gives a session to tests that need one: login with id 1, the screen answered OK, and the
	 * success callback asserted.
	 */
	private Facebook loggedIn()
	{
		Facebook facebook = start(false);
		facebook.login(1);
		answer(Activity.RESULT_OK);
		assertTrue(logged("nativeLoginCallback(null, 1)"));
		return facebook;
	}

	/** Answers the Facebook screen (login or dialog) that the module opened, as the user would; returns what it was opened with. */
	private Intent answer(int resultCode)
	{
		// Runs pending main-looper work first, so that the module has actually started its screen
		// before getNextStartedActivityForResult is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent screen = m_game.getNextStartedActivityForResult().intent;
		// The result is delivered with null data, so the module gets only the result code and no
		// extras.
		m_game.receiveResult(screen, resultCode, null);
		return screen;
	}

	/**
	 * Like waitForLog but matches a regular expression, for answers with varying parts such as
	 * byte counts.
	 */
	private static void waitForMatch(String regex)
	{
		waitFor(() -> log().stream().anyMatch(m -> m.matches(regex)));
	}

	@Test
	public void loginMakesATokenUntilLogout()
	{
		Facebook facebook = start(true);
		assertFalse(facebook.isLoggedIn());
		facebook.login(1);
		// A second login while the first screen is open is refused straight away with IN_FLIGHT
		// under its own id 2, while id 1 stays pending.
		facebook.login(2);
		assertTrue(logged("nativeLoginCallback(" + IN_FLIGHT + ", 2)"));
		// Cancelling the screen answers request 1 with CANCELLED and leaves no token. The screen
		// asks only for user_birthday because start(true) was used.
		assertEquals(Arrays.asList("user_birthday"), answer(Activity.RESULT_CANCELED).getStringArrayListExtra("permissions"));
		assertTrue(logged("nativeLoginCallback(" + CANCELLED + ", 1)"));
		assertNull(facebook.getAccessToken());

		facebook.login(3);
		answer(Activity.RESULT_OK);
		assertTrue(logged("nativeLoginCallback(null, 3)"));
		assertTrue(facebook.isLoggedIn());
		assertTrue(facebook.getAccessToken(), facebook.getAccessToken().matches("[0-9a-f]{32}"));
		// Once logged in, login reports success immediately without opening a screen, which the
		// null next started activity confirms.
		facebook.login(4);
		assertTrue(logged("nativeLoginCallback(null, 4)"));
		assertNull(m_game.getNextStartedActivityForResult());

		facebook.logout();
		// Logout is only checked after the main looper has been idled, so its effect is expected
		// to be posted rather than immediate.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(facebook.isLoggedIn());
		assertNull(facebook.getAccessToken());
	}

	@Test
	public void everyRequestNeedsALogin()
	{
		Facebook facebook = start(false);
		facebook.loadMe(1);
		facebook.loadFriends(2);
		facebook.loadFriendPhoto("100002", 50, 50, 3);
		facebook.loadFriendScores(4);
		facebook.loadScore(5);
		facebook.postScore(10, 6);
		facebook.deleteScore(7);
		facebook.sendAppRequest("m", "d", Facebook.AppRequestFilterNone, 8);
		facebook.shareLinkContent("", "", "", "http://ninjump.test", "", Facebook.ShareLinkContentMode_ShareDialog, 9);
		// Each request made before login is answered at once with code 0, Not Logged In, carrying
		// its own id and the empty result shape of its callback (null data, or 0 for the score).
		String error = "(PlatformError(facebook, 0, Not Logged In), ";
		for (String answer : new String[] { "nativeLoadMeCallback" + error + "null, null, 1)", "nativeLoadFriendsCallback" + error + "null, 2)",
			"nativeLoadFriendPhotoCallback" + error + "null, 3)", "nativeLoadFriendScoresCallback" + error + "null, 4)", "nativeLoadScoreCallback" + error + "0, 5)",
			"nativeResponseCallback" + error + "6)", "nativeResponseCallback" + error + "7)", "nativeResponseCallback" + error + "8)", "nativeResponseCallback" + error + "9)" })
			assertTrue(answer, logged(answer));
	}

	@Test
	public void loadMeGivesThePlayerAndTheExtendedProfile()
	{
		Facebook facebook = start(true);
		facebook.login(1);
		answer(Activity.RESULT_OK);
		facebook.loadMe(2);
		// With the birthday permission granted, the extended profile is a flat list of alternating
		// keys and values: business token, birthdate parts and gender.
		waitForLog("nativeLoadMeCallback(null, Person(100001, Ann Lee, Ann, Lee), [token_for_business, tfb100001, birthdate_month, 07, birthdate_day, 14, birthdate_year, 1990, gender, female], 2)");
	}

	@Test
	public void loadFriendsAsksForTheFriendsPermission() throws Exception
	{
		Facebook facebook = loggedIn();
		facebook.loadFriends(2);
		// A photo request made while the friends permission prompt is already pending fails with
		// code 5 instead of opening a second prompt.
		facebook.loadFriendPhoto("100002", Facebook.PhotoSizeSquare, 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logged("nativeLoadFriendPhotoCallback(PlatformError(facebook, 5, Internal Error: PermissionAction already asking for permission.), null, 3)"));
		// Only one screen is opened, and it asks for user_friends. Declining it answers the
		// friends request with code 1, Permission Denied.
		assertEquals(Arrays.asList("user_friends"), answer(Activity.RESULT_CANCELED).getStringArrayListExtra("permissions"));
		assertTrue(logged("nativeLoadFriendsCallback(PlatformError(facebook, 1, Permission Denied), null, 2)"));

		facebook.loadFriends(4);
		answer(Activity.RESULT_OK);
		waitForLog("nativeLoadFriendsCallback(null, [Person(100002, Ben Kim, Ben, Kim), Person(100003, Cy Doe, Cy, Doe)], 4)");

		((JSONObject)get(Graph.class, "s_users")).getJSONObject("100003").remove("id");
		// With one stored friend's id removed, the whole friends load fails with a JSON parsing
		// error. The assertFalse below checks that no partial list holding only the remaining
		// friend is sent as well.
		facebook.loadFriends(5);
		waitForLog("nativeLoadFriendsCallback(PlatformError(facebook, 6, Platform Error: JSON parsing failed: No value for id), null, 5)");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(logged("nativeLoadFriendsCallback(null, [Person(100002, Ben Kim, Ben, Kim)], 5)"));
	}

	@Test
	public void loadFriendPhotoDownloadsThePictureInTheAskedSize()
	{
		Facebook facebook = loggedIn();
		// PhotoSizeSquare is expected to give a 50x50 picture, and an explicit width and height
		// are used as given. The first photo call opens a permission screen that must be answered,
		// and the later calls do not.
		facebook.loadFriendPhoto("100002", Facebook.PhotoSizeSquare, 2);
		answer(Activity.RESULT_OK);
		waitForMatch("nativeLoadFriendPhotoCallback\\(null, \\d+ bytes, PNG 50x50, 2\\)");
		facebook.loadFriendPhoto("100003", 120, 80, 3);
		waitForMatch("nativeLoadFriendPhotoCallback\\(null, \\d+ bytes, PNG 120x80, 3\\)");
		facebook.loadFriendPhoto("999", Facebook.PhotoSizeLarge, 4);
		// An unknown id is reported as code 6, carrying the Graph request's failure message.
		waitForLog("nativeLoadFriendPhotoCallback(PlatformError(facebook, 6, Platform Error: GraphRequest Failed: Object with ID '999' does not exist.), null, 4)");
	}

	@Test
	public void postedScoreIsReadBackAndDeleted()
	{
		Facebook facebook = loggedIn();
		facebook.postScore(1200, 2);
		// Posting a score first asks for publish_actions. After the grant, the score is read back
		// and ranked among the friends' scores from highest to lowest. Deleting it makes loadScore
		// return 0.
		assertEquals(Arrays.asList("publish_actions"), answer(Activity.RESULT_OK).getStringArrayListExtra("permissions"));
		waitForLog("nativeResponseCallback(null, 2)");
		facebook.loadScore(3);
		waitForLog("nativeLoadScoreCallback(null, 1200, 3)");
		facebook.loadFriendScores(4);
		waitForLog("nativeLoadFriendScoresCallback(null, [Score(100002, Ben Kim, 3000), Score(100001, Ann Lee, 1200), Score(100003, Cy Doe, 800)], 4)");
		facebook.deleteScore(5);
		waitForLog("nativeResponseCallback(null, 5)");
		facebook.loadScore(6);
		waitForLog("nativeLoadScoreCallback(null, 0, 6)");
	}

	@Test
	public void appRequestsReachTheirRecipients()
	{
		Facebook facebook = loggedIn();
		facebook.sendAppRequestToMultiple(new String[] { "100002", "100003" }, "Play!", "level=3", 2);
		facebook.sendAppRequestTo("100002", "Help", "", 3);
		// A second app request while the dialog for request 2 is open is refused at once with
		// IN_FLIGHT.
		assertTrue(logged("nativeResponseCallback(" + IN_FLIGHT + ", 3)"));
		Intent dialog = answer(Activity.RESULT_OK);
		// The dialog carries the recipients as a string-list extra, along with the message and
		// data strings.
		assertEquals(Arrays.asList("100002", "100003"), dialog.getStringArrayListExtra("to"));
		assertEquals("Play!", dialog.getStringExtra("message"));
		assertEquals("level=3", dialog.getStringExtra("data"));
		waitForLog("nativeResponseCallback(null, 2)");

		facebook.sendAppRequestTo("100003", "Help", "", 4);
		assertEquals(Arrays.asList("100003"), answer(Activity.RESULT_CANCELED).getStringArrayListExtra("to"));
		assertTrue(logged("nativeResponseCallback(" + CANCELLED + ", 4)"));

		facebook.sendAppRequestTo("999", "Help", "", 6);
		// An unknown recipient only surfaces after the dialog returns OK, and is reported as code
		// 6, App Request Failed.
		answer(Activity.RESULT_OK);
		waitForLog("nativeResponseCallback(PlatformError(facebook, 6, Platform Error: App Request Failed: Object with ID '999' does not exist.), 6)");

		// A filter-based request sends a filters string instead of a to list, and
		// AppRequestFilterNonUsers becomes app_non_users.
		facebook.sendAppRequest("Join", "", Facebook.AppRequestFilterNonUsers, 5);
		dialog = answer(Activity.RESULT_OK);
		assertEquals("app_non_users", dialog.getStringExtra("filters"));
		assertNull(dialog.getStringArrayListExtra("to"));
		waitForLog("nativeResponseCallback(null, 5)");
	}

	@Test
	public void shareLinkContentUsesTheFirstModeThatCanShow()
	{
		Facebook facebook = loggedIn();
		// With only NATIVE allowed, the share dialog has no mode it can show and fails with code
		// 5. With NATIVE, WEB and FEED, the first mode that can show, WEB, is used.
		facebook.setShareDialogModePriorityList(new String[] { "NATIVE" });
		facebook.shareLinkContent("Ninjump", "", "", "http://ninjump.test", "", Facebook.ShareLinkContentMode_ShareDialog, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logged("nativeResponseCallback(PlatformError(facebook, 5, Internal Error: No valid share modes for Share Dialog could be found.), 2)"));

		facebook.setShareDialogModePriorityList(new String[] { "NATIVE", "WEB", "FEED" });
		facebook.shareLinkContent("Ninjump", "Run", "Beat me", "http://ninjump.test", "", Facebook.ShareLinkContentMode_ShareDialog, 3);
		Intent dialog = answer(Activity.RESULT_OK);
		assertEquals("WEB", dialog.getStringExtra("mode"));
		assertEquals("http://ninjump.test", dialog.getStringExtra("link"));
		// The third text argument is passed to the dialog as the quote.
		assertEquals("Beat me", dialog.getStringExtra("quote"));
		waitForLog("nativeResponseCallback(null, 3)");
		facebook.shareLinkContent("Ninjump", "", "", "http://ninjump.test", "", Facebook.ShareLinkContentMode_ShareDialog, 4);
		answer(Activity.RESULT_CANCELED);
		assertTrue(logged("nativeResponseCallback(" + CANCELLED + ", 4)"));

		// Message-dialog sharing is reported as not supported, and silent NoUI sharing refuses a
		// quote. Without a quote, NoUI asks for publish_actions and then posts.
		facebook.shareLinkContent("", "", "", "http://ninjump.test", "", Facebook.ShareLinkContentMode_MessageDialog, 5);
		facebook.shareLinkContent("", "", "Beat me", "http://ninjump.test", "", Facebook.ShareLinkContentMode_NoUI, 6);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logged("nativeResponseCallback(PlatformError(facebook, 4, Not Supported: Messanger Sharing not supported.), 5)"));
		assertTrue(logged("nativeResponseCallback(PlatformError(facebook, 4, Not Supported: Quote text not supported for silent sharing.), 6)"));
		facebook.shareLinkContent("", "", "", "http://ninjump.test", "", Facebook.ShareLinkContentMode_NoUI, 7);
		assertEquals(Arrays.asList("publish_actions"), answer(Activity.RESULT_OK).getStringArrayListExtra("permissions"));
		waitForLog("nativeResponseCallback(null, 7)");
	}

	@Test
	public void eventsPurchasesAndTheDeferredAppLink()
	{
		Facebook facebook = start(false);
		// The link is clicked while the module is disabled, and its callback is awaited only after
		// enable. The URL is delivered with the link data appended as an encoded al_applink_data
		// parameter.
		facebook.disable();
		assertTrue(facebook.getLimitEventAndDataUsage());
		Bundle link = new Bundle();
		link.putString("target_url", "ninjump://level/3");
		Graph.clickAppLinkAd("4242", link);
		facebook.enable();
		assertFalse(facebook.getLimitEventAndDataUsage());
		waitForLog("onHandleUrl(DeepLinkData ninjump://level/3?al_applink_data=%257B%2522target_url%2522%253A%2522ninjump%253A%255C%252F%255C%252Flevel%255C%252F3%2522%257D)");

		facebook.logEvent("level_up", new String[] { "level" }, new String[] { "3" });
		facebook.logEvent("coins", 25, new String[0], new String[0]);
		facebook.logEvent("bonus", 5, new String[] { "kind" }, new String[] { "star" });
		facebook.logPurchase(4.99, "EUR", new String[] { "item" }, new String[] { "sword" });
		facebook.setLimitEventAndDataUsage(true);
		facebook.logEvent("quit", new String[0], new String[0]);
		facebook.logPurchase(1, "USD", new String[0], new String[0]);
		// Events are read back from the AppEventsLogger tag. The first entry is the activation,
		// logged while disabled and so marked limited. Valued events show the value as a double.
		// Purchases become fb_mobile_purchase with the currency under fb_currency. Entries after
		// setLimitEventAndDataUsage(true) are marked limited.
		List<String> events = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger"))
			events.add(item.msg);
		assertEquals(Arrays.asList("fb_mobile_activate_app 4242 {} limited", "level_up {level=3}", "coins 25.0 {}", "bonus 5.0 {kind=star}",
			"fb_mobile_purchase 4.99 {fb_currency=EUR, item=sword}", "quit {} limited", "fb_mobile_purchase 1.0 {fb_currency=USD} limited"), events);
	}
}
