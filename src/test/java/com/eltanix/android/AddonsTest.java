/*
 * Exercises three add-ons against a bare Activity built by Robolectric. The first is the Facebook
 * add-on's stored session, the second is the Papaya intro screen with its listener callbacks and
 * tap areas, and the third is the installer-source lookup in BFSMoPubConstants. Results are read
 * from SharedPreferences, ShadowLog tags and the intents the shadow activity records as started.
 * Each test builds its own add-on objects over the host field.
 */
package com.eltanix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alvador.ninjump.TestHost;
import com.eltanix.android.facebook.BFSFacebookAddon;
import com.eltanix.android.mopub.BFSMoPubConstants;
import com.eltanix.android.papaya.BFSPapayaStaticInterstitialActivity;
import com.eltanix.android.papaya.BFSPapayaStaticInterstitialAdAddon;
import com.jalvedex.core.Papaya;
import com.jalvedex.social.PPYSocialActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AddonsTest extends TestHost
{
	/**
	 * JUnit creates a new test instance for each test method, so every test gets a fresh plain
	 * activity. It serves only as a Context and as a record of started activities.
	 */
	private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void facebookSignsInOnceAndPostsToTheFeed()
	{
		SharedPreferences session = host.getSharedPreferences("facebook-session", 0);
		// The first post has to sign in and store an access token in the facebook-session
		// preferences. The second post, from a new add-on object, must reuse that same token.
		new BFSFacebookAddon(host, "app").postToFacebook("first", "c", "n", "l", "d", null);
		String token = session.getString("access_token", null);
		assertNotNull(token);
		new BFSFacebookAddon(host, "app").postToFacebook("second", "c", "n", "l", "d", null);
		assertEquals(token, session.getString("access_token", null));
		// With expires_in forced to 1, the stored token is not reused, so the third post signs in
		// again and stores a different token.
		session.edit().putLong("expires_in", 1).commit();
		new BFSFacebookAddon(host, "app").postToFacebook("third", "c", "n", "l", "d", null);
		assertNotEquals(token, session.getString("access_token", null));
		// There are three posts and three Facebook log entries, and the last entry is a feed call
		// whose parameters include message=third.
		assertEquals(3, ShadowLog.getLogsForTag("Facebook").size());
		assertTrue(ShadowLog.getLogsForTag("Facebook").get(2).msg.matches("feed .*message=third.*"));
	}

	@Test
	public void socialIntroShowsForItsTagAndTellsItsListeners()
	{
		List<String> heard = new ArrayList<>();
		BFSPapayaStaticInterstitialAdAddon intro = new BFSPapayaStaticInterstitialAdAddon(host);
		intro.addActivityListener(new BFSPapayaStaticInterstitialAdAddon.ActivityListener()
		{
			public void adWillShow(String tag) { heard.add("will"); }
			public void adDidShow(String tag) { heard.add("did"); }
			public void adWillNotShow(String tag) { heard.add("not"); }
		});
		// A tag other than PAPAYA_INTRO_ID still returns true but starts no activity, and the
		// listener hears nothing from it.
		assertTrue(intro.showAdWithTag("other"));
		assertNull(shadowOf(host).getNextStartedActivity());
		assertTrue(intro.showAdWithTag(BFSPapayaStaticInterstitialAdAddon.PAPAYA_INTRO_ID));
		assertEquals(BFSPapayaStaticInterstitialActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		// onResume is called twice but the listener still hears will and did only once, for the
		// one real show, and it never hears not.
		intro.onResume();
		intro.onResume();
		assertEquals(List.of("will", "did"), heard);
	}

	private static BFSPapayaStaticInterstitialActivity tapIntro(float x, float y)
	{
		// A fresh intro activity is built for each tap because a tap that hits a box finishes the
		// activity. For example, x = 158 on an image 640 pixels wide is sent as 158 × 640 / 320 =
		// 316.
		BFSPapayaStaticInterstitialActivity intro = Robolectric.buildActivity(BFSPapayaStaticInterstitialActivity.class).setup().get();
		View image = ((ViewGroup)((ViewGroup)intro.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		// the low-density boxes, laid out for 320 x 480 and stretched with the image
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x * image.getWidth() / 320, y * image.getHeight() / 480, 0));
		return intro;
	}

	@Test
	public void socialIntroOpensTheSocialScreenOrCloses()
	{
		// A tap at 158,329 opens the social screen and finishes the intro. A tap at 162,413
		// finishes it without starting anything. A tap at 10,10 hits neither box and leaves it
		// open.
		BFSPapayaStaticInterstitialActivity intro = tapIntro(158, 329);
		assertTrue(intro.isFinishing());
		assertEquals(PPYSocialActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		intro = tapIntro(162, 413);
		assertTrue(intro.isFinishing());
		assertNull(shadowOf(intro).getNextStartedActivity());
		assertFalse(tapIntro(10, 10).isFinishing());
		Papaya.papaya = null;
	}

	@Test
	public void installerSourceTellsGoogleAmazonAndUnknownApart()
	{
		String app = host.getPackageName();
		// With an installer package name set, that name alone decides the source. With a null
		// installer the result is UNKNOWN until the store package is installed on the device, and
		// after that it reads AMAZON even though the installer is still null.
		host.getPackageManager().setInstallerPackageName(app, "com.android.vending");
		assertEquals(BFSMoPubConstants.INSTALL_SOURCE_GOOGLE, BFSMoPubConstants.getInstallerSource(host));
		host.getPackageManager().setInstallerPackageName(app, "com.amazon.venezia");
		assertEquals(BFSMoPubConstants.INSTALL_SOURCE_AMAZON, BFSMoPubConstants.getInstallerSource(host));
		host.getPackageManager().setInstallerPackageName(app, null);
		assertEquals(BFSMoPubConstants.INSTALL_SOURCE_UNKNOWN, BFSMoPubConstants.getInstallerSource(host));
		PackageInfo store = new PackageInfo();
		store.packageName = "com.amazon.venezia";
		shadowOf(host.getPackageManager()).installPackage(store);
		assertEquals(BFSMoPubConstants.INSTALL_SOURCE_AMAZON, BFSMoPubConstants.getInstallerSource(host));
	}
}
