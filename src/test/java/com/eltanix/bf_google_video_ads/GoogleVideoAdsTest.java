/*
 * Exercises GoogleVideoAds through the engine's calls and reads the answers from the engine log.
 * It covers preloading a rewarded video for an ad unit, asking whether it is ready, and showing it
 * with payment of the reward. It also covers the errors for overlapping, mismatched, cancelled and
 * failed requests. Most answers are posted to the main looper, so last() idles it before reading
 * the newest message. A few checks read the log without idling, to see answers given at once. Each
 * load request is also recorded in ads(), which shows the mediation extras and whether a load
 * happened.
 */
package com.eltanix.bf_google_video_ads;

import static com.eltanix.bf_ads.google_mobile_ads.BannerAdTest.ads;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvador.ninjump.GameActivity;
import com.alvador.ninjump.TestHost;
import com.eltanix.bf_core.application.ApplicationContext;
import com.google.android.gms.ads.mediation.MediationAdapter;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GoogleVideoAdsTest extends TestHost
{
	/**
	 * Empty adapter type used only as a mediation entry, whose simple name must appear among the
	 * load extras.
	 */
	public static class OtherNetworkAdapter implements MediationAdapter
	{
	}

	/**
	 * A game activity must exist before the module is built and enabled.
	 */
	private static GoogleVideoAds enabled()
	{
		Robolectric.buildActivity(GameActivity.class).setup();
		GoogleVideoAds videoAds = new GoogleVideoAds();
		videoAds.enable();
		return videoAds;
	}

	/** The engine's last message, once the main thread has run what is due. */
	private static String last()
	{
		shadowOf(Looper.getMainLooper()).idle();
		return log().get(log().size() - 1);
	}

	@Test
	public void rewardedVideoPreloadsShowsAndPays()
	{
		// The mediator list holds a class and a string, and only the class shows up in the extras.
		// Registered classes come ahead of the AdColony, Unity and AdMob adapters.
		ApplicationContext.set("__runtime_ad_mod_video_mediator_classes", List.of(OtherNetworkAdapter.class, "skipped"));
		RewardedVideoAd.setReward(25, "coins");
		GoogleVideoAds videoAds = enabled();
		videoAds.preloadAd(1, "/video");
		assertEquals("nativePreloadAdCallback(1, null)", last());
		String extras = "Bundle[{_noRefresh=true}]";
		assertEquals(List.of("RewardedVideoAd.loadAd(/video, {OtherNetworkAdapter=" + extras + ", AdColonyAdapter=" + extras
			+ ", UnityAdapter=" + extras + ", AdMobAdapter=" + extras + "})"), ads());
		// Readiness is tracked per ad unit, so a different unit reports false.
		videoAds.isAdReady(2, "/other");
		assertEquals("nativeIsAdReadyCallback(2, false, null)", last());
		videoAds.isAdReady(3, "/video");
		assertEquals("nativeIsAdReadyCallback(3, true, null)", last());
		// Preloading a unit that is already loaded answers at once without another load, so ads()
		// still has one entry.
		videoAds.preloadAd(4, "/video");
		assertEquals("nativePreloadAdCallback(4, null)", last());
		assertEquals(1, ads().size());

		videoAds.showIncentivizedVideoAd(5, "/video");
		last();
		// Advancing the clock by the video length plays the ad through. Cancelling the dialog
		// afterwards then counts as a completed view that pays the configured 25 coins, and the ad
		// is consumed, so it is no longer ready.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RewardedVideoAd.VIDEO_MILLIS));
		ShadowDialog.getLatestDialog().cancel();
		assertEquals("nativeShowVideoCallback(5, 25.0, coins, null)", last());
		videoAds.isAdReady(6, "/video");
		assertEquals("nativeIsAdReadyCallback(6, false, null)", last());
		videoAds.dispose();
	}

	@Test
	public void rewardedVideoErrorsReachTheEngine()
	{
		GoogleVideoAds videoAds = enabled();
		videoAds.preloadAd(1, "/video");
		videoAds.preloadAd(2, "/video");
		// The overlapping preload is refused at once, so it is read without idling and comes
		// before request 1's answer.
		assertEquals("nativePreloadAdCallback(2, PlatformError(GoogleVideoAds, 0, Request In Flight))", log().get(log().size() - 1));
		assertEquals("nativePreloadAdCallback(1, null)", last());

		videoAds.showIncentivizedVideoAd(3, "/other");
		// Showing a unit other than the loaded one fails with code 3. Cancelling before the video
		// ends pays nothing and reports code 1. After that nothing is ready, so the next show
		// fails with code 2.
		assertEquals("nativeShowVideoCallback(3, 0.0, null, PlatformError(GoogleVideoAds, 3, Ad Unit Mismatch))", last());
		videoAds.showIncentivizedVideoAd(4, "/video");
		last();
		ShadowDialog.getLatestDialog().cancel();
		assertEquals("nativeShowVideoCallback(4, 0.0, null, PlatformError(GoogleVideoAds, 1, User Cancelled))", last());
		videoAds.showIncentivizedVideoAd(5, "/video");
		assertEquals("nativeShowVideoCallback(5, 0.0, null, PlatformError(GoogleVideoAds, 2, Ad Not Available: GoogleVideoAds Service RewardedVideoAd is not ready.))", last());

		// An empty ad unit makes the load fail, reported as code 6 with the SDK's error code and
		// reason.
		videoAds.preloadAd(6, "");
		assertEquals("nativePreloadAdCallback(6, PlatformError(GoogleVideoAds, 6, Platform Error: GoogleVideoAds Service Failed to load with error code: 1 with reason: Invalid request))", last());

		// A cancelled preload is answered at once; its late result is dropped and the queued unit loads.
		videoAds.preloadAd(7, "/a");
		// cancelPreload returns null here. The last ads() entry being /b shows that the queued
		// unit was requested after the cancelled one.
		assertNull(videoAds.cancelPreload());
		assertEquals("nativePreloadAdCallback(7, PlatformError(GoogleVideoAds, 4, Preload Cancelled))", log().get(log().size() - 1));
		videoAds.preloadAd(8, "/b");
		assertEquals("nativePreloadAdCallback(8, null)", last());
		assertFalse(logged("nativePreloadAdCallback(7, null)"));
		assertEquals("RewardedVideoAd.loadAd(/b, {AdColonyAdapter=Bundle[{_noRefresh=true}], UnityAdapter=Bundle[{_noRefresh=true}], AdMobAdapter=Bundle[{_noRefresh=true}]})", ads().get(ads().size() - 1));
	}

	@Test
	public void cancelPreloadLeavesAShowAlone()
	{
		GoogleVideoAds videoAds = enabled();
		videoAds.preloadAd(1, "/video");
		last();
		videoAds.showIncentivizedVideoAd(2, "/video");
		last();
		// Cancelling a preload during a show does not affect the show: the cancelled dialog still
		// answers it with User Cancelled, and a later preload succeeds.
		videoAds.cancelPreload();
		ShadowDialog.getLatestDialog().cancel();
		assertEquals("nativeShowVideoCallback(2, 0.0, null, PlatformError(GoogleVideoAds, 1, User Cancelled))", last());
		videoAds.preloadAd(3, "/video");
		assertEquals("nativePreloadAdCallback(3, null)", last());

		// A cancelled queued unit is not loaded.
		videoAds.preloadAd(4, "/a");
		videoAds.cancelPreload();
		videoAds.preloadAd(5, "/b");
		videoAds.cancelPreload();
		last();
		assertFalse(logged("nativePreloadAdCallback(-1"));
	}
}
