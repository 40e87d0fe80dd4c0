package com.lanbefen.quickcharge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alvador.ninjump.TestHost;
import com.twitter.server.TwitterServer;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.HttpClient;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** QcTwitter on the Twitter service stand-in, where the tests' host names send its fixed endpoints. */
@RunWith(RobolectricTestRunner.class)
public class QcTwitterTest extends TestHost
{
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final ViewGroup content = activity.findViewById(android.R.id.content);
	private final File token = new File(activity.getDir("twitter", 0), "token");
	private boolean connected = false;

	@Before
	public void startService() throws Exception
	{
		TwitterServer.start();
	}

	private QcTwitter saved(String json) throws Exception
	{
		FileWriter writer = new FileWriter(token);
		writer.write(json);
		writer.close();
		return new QcTwitter(activity, content, "ninjump://twitter");
	}

	private static void waitForFailure()
	{
		waitFor(() -> "Failed to contact Twitter".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** Connects a new QcTwitter and, when the sign-in page opens, answers the web view's URL. */
	private String connect(QcTwitter twitter)
	{
		twitter.setOnConnect(twitter.new Callback() { public void onTwitterNotification() { connected = true; } });
		twitter.connect("key", "secret");
		waitFor(() -> connected || content.getChildCount() > 0);
		return connected ? null : shadowOf((WebView)content.getChildAt(0)).getLastLoadedUrl();
	}

	/** Signs in as the user would, by the page's link, whose intent the activity hands to onNewIntent; or gives another verifier. */
	private void signIn(QcTwitter twitter, String page, String verifier) throws Exception
	{
		try (InputStream in = new URL(page).openStream())
		{
			Matcher link = Pattern.compile("href=\"(ninjump://twitter\\?[^\"]*oauth_verifier=)(\\d+)\"").matcher(new Scanner(in).useDelimiter("\\A").next());
			assertTrue(link.find());
				twitter.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link.group(1) + (verifier == null ? link.group(2) : verifier))));
		}
	}

	@Test
	public void signsInReadsTheUserAndPosts() throws Exception
	{
		QcTwitter twitter = new QcTwitter(activity, content, "ninjump://twitter");
		signIn(twitter, connect(twitter), null);
		waitFor(() -> connected);
		JSONObject saved = new JSONObject(new String(Files.readAllBytes(token.toPath()), "UTF-8"));
		assertEquals("player" + saved.getLong("id"), twitter.getUserName());
		assertEquals(twitter.getUserName(), saved.getString("name"));
		assertEquals(0, content.getChildCount());

		connected = false;
		QcTwitter again = new QcTwitter(activity, content, "ninjump://twitter");
		assertNull(connect(again));
		again.postStatus("I scored 42");
		assertEquals(twitter.getUserName() + ": I scored 42", ShadowLog.getLogsForTag("Twitter").get(0).msg);
	}

	/** A status posted before sign-in is kept and posted once signed in. */
	@Test
	public void postsAfterSignIn() throws Exception
	{
		QcTwitter twitter = new QcTwitter(activity, content, "ninjump://twitter");
		twitter.postStatus("I scored 7");
		signIn(twitter, connect(twitter), null);
		waitFor(() -> connected);
		assertEquals(twitter.getUserName() + ": I scored 7", ShadowLog.getLogsForTag("Twitter").get(0).msg);
	}

	/** The user query's reply comes without a length, as a chunked reply does. */
	@Test
	public void readsAChunkedUserReply() throws Exception
	{
		DefaultHttpClient client = new DefaultHttpClient();
		client.addResponseInterceptor((response, context) -> response.setEntity(new InputStreamEntity(response.getEntity().getContent(), -1)));
		QcTwitter twitter = new QcTwitter(activity, content, "ninjump://twitter") { @Override HttpClient getClient() { return client; } };
		signIn(twitter, connect(twitter), null);
		waitFor(() -> connected);
		assertTrue(twitter.getUserName().startsWith("player"));
	}

	@Test
	public void wrongVerifierIsRefused() throws Exception
	{
		QcTwitter twitter = new QcTwitter(activity, content, "ninjump://twitter");
		signIn(twitter, connect(twitter), "1");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(connected);
		assertEquals(0, content.getChildCount());
		assertNull(twitter.getUserName());
		assertFalse(token.exists());
	}

	/** The dialog's cancel (onBack) while the request token or the user is fetched leaves each worker nothing to dismiss. */
	@Test
	public void cancelWhileFetching() throws Exception
	{
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		Field worker = QcTwitter.class.getDeclaredField("m_thread");
		worker.setAccessible(true);
		InetAddress.getByName("api.twitter.com"); // cached: the interrupt would fail a read of the hosts file
		for (QcTwitter twitter : new QcTwitter[] { new QcTwitter(activity, content, "ninjump://twitter"), saved("{\"token\":\"t\",\"tokensecret\":\"s\"}") })
		{
			twitter.connect("key", "secret");
			Thread thread = (Thread)worker.get(twitter);
			twitter.onBack();
			thread.join();
		}
		Thread.setDefaultUncaughtExceptionHandler(handler);
		assertNull(crash[0]);
	}

	/** A saved token without the user's id needs the user query, which the service refuses for a token it never issued. */
	@Test
	public void savedSignInIsUsedUntilLogOut() throws Exception
	{
		QcTwitter twitter = saved("{\"token\":\"t\",\"tokensecret\":\"s\",\"id\":5,\"name\":\"Ann\"}");
		assertEquals("Ann", twitter.getUserName());
		assertFalse(twitter.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ninjump://other?oauth_verifier=1"))));
		twitter.logOut();
		assertNull(new QcTwitter(activity, content, "ninjump://twitter").getUserName());

		twitter = saved("{\"token\":\"t\",\"tokensecret\":\"s\"}");
		twitter.connect("key", "secret");
		waitForFailure();
		assertNull(twitter.getUserName());
	}
}
