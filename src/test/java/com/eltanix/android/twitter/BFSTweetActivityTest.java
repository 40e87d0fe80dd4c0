/*
 * Tests BFSTweetActivity as BFSTwitterAddon.tweet opens it, with TwitterServer started before each
 * test and the add-on's static instance cleared after. Each test opens the screen from the intent
 * the host activity started. It then plays the sign-in page by calling the web view's bfstweet
 * bridge with a PIN, and checks which view is visible, the latest toast and the Twitter log. A
 * token already stored in the twitter-session preferences makes a new screen open straight on the
 * tweet sheet.
 */
package com.eltanix.android.twitter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alvador.ninjump.R;
import com.alvador.ninjump.TestHost;
import com.twitter.server.TwitterServer;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The tweet screen as BFSTwitterAddon.tweet opens it, on the Twitter service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BFSTweetActivityTest extends TestHost
{
	private Activity host;

	@Before
	public void startService() throws Exception
	{
		TwitterServer.start();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		BFSTwitterAddon.init(host, "key", "secret");
	}

	@After
	public void dropAddon() throws Exception
	{
		set(BFSTwitterAddon.class, "m_instance", null);
	}

	private BFSTweetActivity tweet(String text)
	{
		BFSTwitterAddon.getInstance().tweet(text);
		// tweet only starts an intent from the host. The screen is built from that intent, and
		// each call uses up one started intent from the shadow's queue.
		return Robolectric.buildActivity(BFSTweetActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
	}

	/** Does what the sign-in page's script does: hands the bridge the PIN that the page shows, or another value. */
	private static void enterPin(BFSTweetActivity screen, String pin) throws Exception
	{
		WebView web = screen.findViewById(R.id.twitter_webview);
		if (pin == null)
			try (InputStream page = new URL(shadowOf(web).getLastLoadedUrl()).openStream())
			{
				// The \A delimiter makes the Scanner return the whole page as one token. The
				// pattern takes the digits inside the oauth_pin code element.
				Matcher code = Pattern.compile("id=\"oauth_pin\"><code>(\\d+)</code>").matcher(new Scanner(page).useDelimiter("\\A").next());
				assertTrue(code.find());
				pin = code.group(1);
			}
		Object bridge = shadowOf(web).getJavascriptInterface("bfstweet");
		// getMethod finds the public checkForPIN, but invoking it fails with
		// IllegalAccessException when the bridge class itself is not public, so setAccessible
		// comes first.
		Method checkForPIN = bridge.getClass().getMethod("checkForPIN", String.class);
		checkForPIN.setAccessible(true);
		checkForPIN.invoke(bridge, pin);
		// Idling runs whatever the bridge call posted to the main looper before the caller checks
		// the views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void signsInWithThePinAndPostsTheTweet() throws Exception
	{
		BFSTweetActivity screen = tweet("I scored 42");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.twitter_webview).getVisibility());
		// A PIN containing a letter leaves the tweet sheet hidden. The real PIN then shows the
		// sheet, but not at once, so waitFor polls the looper until it is visible.
		enterPin(screen, "12a4");
		assertEquals(View.GONE, screen.findViewById(R.id.twitter_tweetsheet).getVisibility());
		enterPin(screen, null);
		waitFor(() -> screen.findViewById(R.id.twitter_tweetsheet).getVisibility() == View.VISIBLE);
		assertEquals("I scored 42", ((TextView)screen.findViewById(R.id.twitter_text)).getText().toString());

		screen.doTweet(null);
		waitFor(screen::isFinishing);
		assertEquals("Tweet posted.", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowLog.getLogsForTag("Twitter").get(0).msg.endsWith(": I scored 42"));

		// A second init over the same host keeps the stored token, so the next screen skips the
		// web view and opens on the tweet sheet.
		BFSTwitterAddon.init(host, "key", "secret");
		assertEquals(View.VISIBLE, tweet("again").findViewById(R.id.twitter_tweetsheet).getVisibility());
	}

	@Test
	public void wrongPinOrNoAddonClosesTheScreen() throws Exception
	{
		BFSTweetActivity screen = tweet("hi");
		// An all-digit PIN that the server does not accept closes the screen with the Unable to
		// authenticate. toast.
		enterPin(screen, "12345678");
		waitFor(screen::isFinishing);
		assertEquals("Unable to authenticate.", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());

		set(BFSTwitterAddon.class, "m_instance", null);
		// With no add-on instance, the screen finishes during its own setup.
		assertTrue(Robolectric.buildActivity(BFSTweetActivity.class).setup().get().isFinishing());
	}

	@Test
	public void tweetSheetChecksTheTextAndReportsARefusedPost()
	{
		// The stored token puts the screen straight on the tweet sheet. The server then refuses
		// the post made with it, which the last step checks.
		host.getSharedPreferences("twitter-session", Context.MODE_PRIVATE).edit().putString("access_token", "9-revoked").putString("token_secret", "s").commit();
		BFSTweetActivity screen = tweet(null);
		TextView text = screen.findViewById(R.id.twitter_text);
		screen.doTweet(null);
		assertEquals("Unable to post empty tweet.", ShadowToast.getTextOfLatestToast());
		// new char[141] is filled with '\0', and replacing each one with 'a' gives 141 characters,
		// one over the 140 limit.
		text.setText(new String(new char[141]).replace('\0', 'a'));
		screen.doTweet(null);
		assertEquals("Tweet cannot exceed 140 characters.", ShadowToast.getTextOfLatestToast());
		text.setText("hi");
		screen.doTweet(null);
		waitFor(() -> "Unable to post new tweet.".equals(ShadowToast.getTextOfLatestToast()));
		// A refused post keeps the screen open with the text, unlike a successful post, which
		// finishes it.
		assertFalse(screen.isFinishing());
	}
}
