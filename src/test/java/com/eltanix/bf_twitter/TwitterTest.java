/*
 * Tests Twitter sharing under a launched GameActivity. Without the Twitter app, a tweet reports
 * Not Installed. With the app, tweet starts its composer for a result, carrying the text and,
 * optionally, an image from the share folder as a content URI. The activity result then reports
 * success or failure to the engine. FileProvider's cache of roots is cleared after each test.
 */
package com.eltanix.bf_twitter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.alvador.ninjump.GameActivity;
import com.alvador.ninjump.TestHost;
import com.eltanix.bf_core.information.Information;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Calls Twitter as the engine does, under a launched GameActivity. */
@RunWith(RobolectricTestRunner.class)
public class TwitterTest extends TestHost
{
	/** FileProvider keeps each authority's roots, and each test has other app folders. */
	@After
	public void forgetFileProviderRoots() throws Exception
	{
		((Map<?, ?>)get(FileProvider.class, "sCache")).clear();
	}

	@Test
	public void tweetNeedsTheTwitterApp()
	{
		Robolectric.buildActivity(GameActivity.class).setup();
		Twitter twitter = new Twitter();
		assertFalse(twitter.canTweet());
		twitter.tweet("Hi", 1);
		// The missing app is reported with code 0 under the tweet's request id 1.
		assertTrue(logged("nativeTwitterCallback(PlatformError(twitter, 0, Not Installed: Twitter App not found), 1)"));
	}

	@Test
	public void tweetSharesTextAndImageWithTheTwitterApp() throws Exception
	{
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		ShadowActivity game = shadowOf(activity);
		PackageInfo app = new PackageInfo();
		app.packageName = "com.twitter.android";
		shadowOf(activity.getPackageManager()).installPackage(app);
		// The image to attach must be named tweetImage.png in the share path.
		File image = new File(Information.getApplicationFileSharePath(), "tweetImage.png");
		image.getParentFile().mkdirs();
		Files.write(image.toPath(), new byte[] { 1, 2, 3 });

		Twitter twitter = new Twitter();
		assertTrue(twitter.canTweet());
		// The text and the link are joined with one space; true asks for the image to be attached.
		twitter.tweet("Beat 42", "http://ninjump.test", true, 5);
		// A second tweet while the first is pending is refused at once with code 1 under its own
		// request id 6.
		twitter.tweet("Again", 6);
		assertTrue(logged("nativeTwitterCallback(PlatformError(twitter, 1, Request In Flight: Request In Flight), 6)"));
		// The composer starts only once the main looper runs, so the looper is idled first.
		shadowOf(Looper.getMainLooper()).idle();
		Intent share = game.getNextStartedActivityForResult().intent;
		assertEquals(new ComponentName("com.twitter.android", "com.twitter.android.composer.ComposerActivity"), share.getComponent());
		assertEquals("Beat 42 http://ninjump.test", share.getStringExtra(Intent.EXTRA_TEXT));
		Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The URI joins the app's authority, the bf_platform_shared root and the file name, and
		// read permission is granted on it.
		assertEquals("content://com.alvador.ninjump/bf_platform_shared/tweetImage.png", uri.toString());
		assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		game.receiveResult(share, Activity.RESULT_OK, null);
		assertTrue(logged("nativeTwitterCallback(null, 5)"));
		// RESULT_OK reports a null error for request 5 and deletes the shared image.
		assertFalse(image.exists());

		// A tweet with text only attaches no stream.
		twitter.tweet("Only text", 7);
		shadowOf(Looper.getMainLooper()).idle();
		share = game.getNextStartedActivityForResult().intent;
		assertEquals("Only text", share.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
		// RESULT_CANCELED, which is 0, reports code 3 with the result code in the message for
		// request 7.
		game.receiveResult(share, Activity.RESULT_CANCELED, null);
		assertTrue(logged("nativeTwitterCallback(PlatformError(twitter, 3, Platform Error: Twitter Share Intent returned with resultCode: 0), 7)"));
	}
}
