package com.lanbefen.quickcharge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.alvador.ninjump.TestHost;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** QcTwitter's endpoints are fixed, and the tests' host names point them at this machine, where nothing answers. */
@RunWith(RobolectricTestRunner.class)
public class QcTwitterTest extends TestHost
{
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final ViewGroup content = activity.findViewById(android.R.id.content);

	private QcTwitter saved(String json) throws Exception
	{
		FileWriter writer = new FileWriter(new File(activity.getDir("twitter", 0), "token"));
		writer.write(json);
		writer.close();
		return new QcTwitter(activity, content, "ninjump://twitter");
	}

	private static void waitForFailure()
	{
		waitFor(() -> "Failed to contact Twitter".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	@Test
	public void signInAndPostFailAsTheCodeReports()
	{
		QcTwitter twitter = new QcTwitter(activity, content, "ninjump://twitter");
		twitter.getProgressDialog();
		twitter.connect("key", "secret");
		assertTrue(twitter.isInteractive());
		waitForFailure();
		assertFalse(twitter.isInteractive());
		twitter.postStatus("hello");
		waitForFailure();
	}

	@Test
	public void savedSignInIsUsedUntilLogOut() throws Exception
	{
		QcTwitter twitter = saved("{\"token\":\"t\",\"tokensecret\":\"s\",\"id\":5,\"name\":\"Ann\"}");
		assertEquals("Ann", twitter.getUserName());
		boolean[] connected = { false };
		twitter.setOnConnect(twitter.new Callback() { public void onTwitterNotification() { connected[0] = true; } });
		twitter.connect("key", "secret");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(connected[0]);
		assertFalse(twitter.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ninjump://other?oauth_verifier=1"))));
		twitter.logOut();
		assertNull(new QcTwitter(activity, content, "ninjump://twitter").getUserName());

		twitter = saved("{\"token\":\"t\",\"tokensecret\":\"s\"}");
		twitter.getProgressDialog();
		twitter.connect("key", "secret");
		waitForFailure();
		assertNull(twitter.getUserName());
	}
}
