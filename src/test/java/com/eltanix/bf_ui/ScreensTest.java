/*
 * Checks the video and web view screens that native callers open. Each test launches GameActivity,
 * calls a static show method and reads the Intent that GameActivity was asked to start. It then
 * builds the target activity from that Intent with Robolectric and drives it. Dismissals are
 * checked in TestHost's log, where each entry ends with the handle passed to show.
 */
package com.eltanix.bf_ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alvador.ninjump.GameActivity;
import com.alvador.ninjump.TestHost;
import com.eltanix.bf_core.jni.NativeHandle;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends TestHost
{
	/**
	 * Puts a fresh NativeHandle into VideoActivity's m_nativeHandle after each test. A request
	 * still pending when one test ends, such as handle 43, then cannot make the next test's
	 * request count as in flight.
	 */
	@After
	public void releaseHandle() throws Exception
	{
		set(VideoActivity.class, "m_nativeHandle", new NativeHandle());
	}

	/**
	 * Returns the shadow so that tests can read the Intents the game activity started.
	 */
	private static ShadowActivity launch()
	{
		return shadowOf(Robolectric.buildActivity(GameActivity.class).setup().get());
	}

	@Test
	public void videoScreenShowsTheVideoAndReportsItsDismissal()
	{
		// With no activity, the dismissal is logged at once with ui error code 3.
		VideoActivity.show("android.resource://com.alvador.ninjump/raw/intro.mp4", 1, 40);
		assertTrue(logged("nativeVideoActivityDismissed(PlatformError(ui, 3, ApplicationContext main activity is null), 40)"));

		ShadowActivity game = launch();
		VideoActivity.show("android.resource://com.alvador.ninjump/raw/intro.mp4", 1, 41);
		// Handle 41's video is still pending, so this request is refused with error code 1 and
		// starts nothing, which the null Intent below confirms.
		VideoActivity.show("android.resource://com.alvador.ninjump/raw/outro.mp4", 0, 42);
		assertTrue(logged("nativeVideoActivityDismissed(PlatformError(ui, 1, Request in flight.), 42)"));
		Intent started = game.getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
		// The extension is dropped from the URI in EXTRA_VIDEO_URI, so intro.mp4 arrives as intro.
		assertEquals("android.resource://com.alvador.ninjump/raw/intro", started.getStringExtra("EXTRA_VIDEO_URI"));
		assertNull(game.getNextStartedActivity());

		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, started).setup().get();
		// Creating the screen logs no dismissal.
		assertFalse(logged("nativeVideoActivityDismissed(null"));
		// Clicking the second child of the content's first child closes the video. That logs a
		// null error with handle 41 and finishes the activity.
		ViewGroup layout = (ViewGroup)video.findViewById(android.R.id.content);
		((ViewGroup)layout.getChildAt(0)).getChildAt(1).performClick();
		assertTrue(logged("nativeVideoActivityDismissed(null, 41)"));
		assertTrue(video.isFinishing());
	}

	@Test
	public void aVideoUriWithNoExtensionIsPassedWhole()
	{
		ShadowActivity game = launch();
		VideoActivity.show("android.resource://com.alvador.ninjump/raw/intro", 0, 43);
		assertEquals("android.resource://com.alvador.ninjump/raw/intro", game.getNextStartedActivity().getStringExtra("EXTRA_VIDEO_URI"));
	}

	/**
	 * Shows a page with a one-line script, checks that show returns null and starts
	 * WebViewActivity, and builds that activity. Returns the WebView it sets as the first child of
	 * its content view.
	 */
	private static WebView open(ShadowActivity game, String url, long handle)
	{
		assertNull(com.eltanix.bf_ui.WebView.show(url, "document.title = 'ninja';", 0, handle));
		Intent started = game.getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
		return (WebView)((ViewGroup)screen.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void webViewScreenLoadsThePageRunsTheScriptAndReportsItsDismissal() throws Exception
	{
		// With no activity, show returns an error with code 1 rather than logging.
		assertEquals(1, com.eltanix.bf_ui.WebView.show("assets/configuration.json", null, 0, 50).getCode());

		ShadowActivity game = launch();
		WebView page = open(game, "assets/configuration.json", 51);
		// For an assets/ path, the page data must equal the contents of the asset file.
		String asset = new String(Files.readAllBytes(new File("src/main/assets/configuration.json").toPath()));
		assertEquals(asset, shadowOf(page).getLastLoadData().data);
		ShadowWebView shadow = shadowOf(page);
		// When a page finishes loading, the screen loads the script wrapped in an immediately
		// invoked function as a javascript: URL.
		shadow.getWebViewClient().onPageFinished(page, "about:blank");
		assertEquals("javascript:(function() { document.title = 'ninja'; })();", shadow.getLastLoadedUrl());
		// A cancelled WebViewActivity result delivered to the game activity logs the dismissal
		// with handle 51.
		game.receiveResult(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class), Activity.RESULT_CANCELED, null);
		assertTrue(logged("nativeWebViewDismissed(51)"));

		// A data/ path is read from the app's files directory, while an https URL is loaded as a
		// URL rather than as data.
		Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "help.html").toPath(), "<p>help</p>".getBytes());
		assertEquals("<p>help</p>", shadowOf(open(game, "data/help.html", 52)).getLastLoadData().data);
		assertEquals("https://ninjump.test/news", shadowOf(open(game, "https://ninjump.test/news", 53)).getLastLoadedUrl());
	}
}
