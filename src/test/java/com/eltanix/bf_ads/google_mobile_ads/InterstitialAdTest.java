/*
 * Tests InterstitialAd as the engine drives it: through its private long constructor, with the
 * nativeInterstitialSignal entries in the engine log and the ad calls in the ads log. Each signal
 * carries the value given to the constructor, a number, and an error or null. The assertions pick
 * signals by list index, so the signals from each step must arrive in the order shown. The error
 * test also destroys the activity while an ad is caching.
 */
package com.eltanix.bf_ads.google_mobile_ads;

import static com.eltanix.bf_ads.google_mobile_ads.BannerAdTest.ads;
import static com.eltanix.bf_ads.google_mobile_ads.BannerAdTest.launch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.alvador.ninjump.GameActivity;
import com.alvador.ninjump.TestHost;

import java.lang.reflect.Constructor;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest extends TestHost
{
	/** As the engine makes it, through the private constructor. */
	private static InterstitialAd create(long nativePtr) throws Exception
	{
		// The constructor is private, so it is made accessible before newInstance passes it the
		// engine's value.
		Constructor<InterstitialAd> constructor = InterstitialAd.class.getDeclaredConstructor(long.class);
		constructor.setAccessible(true);
		return constructor.newInstance(nativePtr);
	}

	private static List<String> signals()
	{
		shadowOf(Looper.getMainLooper()).idle();
		// Idling first lets signals posted to the main looper be logged. Keeping only signal
		// messages stops other engine messages from shifting the indexes.
		return log().stream().filter(m -> m.startsWith("nativeInterstitialSignal")).toList();
	}

	@Test
	public void interstitialLoadsOpensAndCloses() throws Exception
	{
		launch();
		InterstitialAd ad = create(7);
		// The targeting pairs reach loadAd as a Bundle with childDirected true, and the first
		// signal follows with a null error.
		ad.createInterstitial(new String[] { "level" }, new String[] { "3" }, "/inter", true);
		assertTrue(ad.isInterstitialValid());
		assertEquals(List.of("nativeInterstitialSignal(7, 1, null)"), signals());
		assertEquals(List.of("PublisherInterstitialAd.loadAd(/inter, {AdMobAdapter=Bundle[{level=3}]} childDirected=true)"), ads());

		ad.showInterstitial();
		assertEquals("nativeInterstitialSignal(7, 2, null)", signals().get(1));
		Dialog screen = ShadowDialog.getLatestDialog();
		assertTrue(screen.isShowing());
		// Cancelling the dialog yields the third signal, following the one for the show.
		screen.cancel();
		assertEquals("nativeInterstitialSignal(7, 3, null)", signals().get(2));
		ad.dispose();
	}

	@Test
	public void interstitialErrorsReachTheEngine() throws Exception
	{
		ActivityController<GameActivity> controller = launch();
		GlHost gl = new GlHost();
		InterstitialAd ad = create(8);
		// An empty ad unit id fails with an error signal before any load is made.
		ad.createInterstitial(new String[0], new String[0], "", false);
		assertEquals(List.of("nativeInterstitialSignal(8, 4, PlatformError(ads, 3, Platform Error: Failed to cache add with code 1))"), signals());

		ad.createInterstitial(new String[0], new String[0], "/inter", false);
		// The show comes before the load completes, so its error is logged ahead of the load
		// signal once the looper is idled.
		ad.showInterstitial();
		assertEquals(List.of("nativeInterstitialSignal(8, 4, PlatformError(ads, 2, Internal Error: Interstitial not loaded. Cannot show interstitial.))",
			"nativeInterstitialSignal(8, 1, null)"), signals().subList(1, 3));

		// Destroying the activity adds one more error and leaves the ad invalid. Each later show
		// or create adds its own error signal.
		controller.pause().stop().destroy();
		assertEquals("nativeInterstitialSignal(8, 4, PlatformError(ads, 2, Internal Error: Activity destroyed while waiting on an interstitial to cache.))", signals().get(3));
		assertFalse(ad.isInterstitialValid());
		ad.showInterstitial();
		assertEquals("nativeInterstitialSignal(8, 4, PlatformError(ads, 1, Interstitial not valid: Interstitial not valid, activity may have been destroyed.))", signals().get(4));
		ad.createInterstitial(new String[0], new String[0], "/inter", false);
		assertEquals("nativeInterstitialSignal(8, 4, PlatformError(ads, 2, Internal Error: Main activity is not valid.))", signals().get(5));
		// finish stops the GL thread only after the activity has been destroyed, so the pause
		// above could complete.
		gl.finish();
	}
}
