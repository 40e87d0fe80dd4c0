/*
 * Tests BannerAd against GameActivity: where the banner view is placed, how its ad view follows
 * the activity's pause, resume and recreation, and what happens when show and destroy come from a
 * thread other than the main one. Ad calls are read from the ads log tag. The shown banner is
 * found as the last PublisherAdView child of ApplicationContext's main view group, after the main
 * looper has been idled. Tests that pause the activity run a GlHost meanwhile and finish it at the
 * end.
 */
package com.eltanix.bf_ads.google_mobile_ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alvador.ninjump.GameActivity;
import com.alvador.ninjump.TestHost;
import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.BFSEngineApplication;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest extends TestHost
{
	/** What reached the ads stand-in so far. */
	public static List<String> ads()
	{
		// The messages come in log order, so the tests compare them by list position.
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ads"))
			messages.add(item.msg);
		return messages;
	}

	/** Launches GameActivity and waits for the game view, so that a GlHost can let it pause. */
	static ActivityController<GameActivity> launch()
	{
		// The wait makes sure the engine's game view is attached before any banner is shown or the
		// activity is paused.
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		waitFor(() -> BFSEngineApplication.getEngine().getGameView() != null && BFSEngineApplication.getEngine().getGameView().getParent() != null);
		return controller;
	}

	private static PublisherAdView shownBanner()
	{
		// Idling first lets any posted add or remove of a banner view take effect before the
		// children are scanned. The result is null when no banner view is present.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup group = ApplicationContext.getMainViewGroup();
		PublisherAdView last = null;
		for (int i = 0; i < group.getChildCount(); i++)
			if (group.getChildAt(i) instanceof PublisherAdView)
				last = (PublisherAdView)group.getChildAt(i);
		return last;
	}

	@Test
	public void bannerShowsHidesReloadsAndOutlivesTheActivity() throws Exception
	{
		ActivityController<GameActivity> controller = launch();
		GlHost gl = new GlHost();
		// createInstance returns null both for 2 and for the capitalised Portrait, while 1 with
		// lowercase portrait gives a banner.
		assertNull(BannerAd.createInstance("/banner", false, 2, "portrait"));
		assertNull(BannerAd.createInstance("/banner", false, 1, "Portrait"));
		BannerAd banner = BannerAd.createInstance("/banner", true, 1, "portrait");
		banner.show();
		PublisherAdView view = shownBanner();
		// The banner sits at the bottom of the parent and its ad child is 50 dp high. At a density
		// of 1.5, for example, that is (int)(50 × 1.5) = 75 pixels.
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams)view.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
		View ad = view.getChildAt(0);
		assertEquals((int)(50 * view.getResources().getDisplayMetrics().density), ad.getLayoutParams().height);
		// A first show loads the ad with childDirected true and then resumes it, in that order.
		assertEquals(List.of("PublisherAdView.loadAd(/banner, {} childDirected=true)", "PublisherAdView.resume()"), ads());

		// Pausing and resuming keep the same view and add a pause and a resume as the third and
		// fourth ad calls.
		controller.pause().resume();
		assertSame(view, shownBanner());
		assertEquals(List.of("PublisherAdView.pause()", "PublisherAdView.resume()"), ads().subList(2, 4));

		banner.hide();
		assertNull(shownBanner());
		// Changing the targeting while the banner is hidden issues a new loadAd that carries the
		// params Bundle and childDirected false.
		banner.setTargetsChildren(false);
		banner.setTargetingParams(new String[] { "level" }, new String[] { "3" });
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("PublisherAdView.loadAd(/banner, {AdMobAdapter=Bundle[{level=3}]} childDirected=false)", ads().get(ads().size() - 1));

		banner.show();
		assertSame(view, shownBanner());
		// After the activity is destroyed, a new GameActivity shows the banner again in a new
		// PublisherAdView that has an ad child.
		controller.pause().stop().destroy();
		Robolectric.buildActivity(GameActivity.class).setup();
		PublisherAdView recreated = shownBanner();
		assertNotSame(view, recreated);
		assertNotNull(recreated.getChildAt(0));

		banner.hide();
		shownBanner();
		// The last ad call must be destroy, after the banner was hidden and the looper idled.
		banner.destroy();
		assertEquals("PublisherAdView.destroy()", ads().get(ads().size() - 1));
		gl.finish();
	}

	/** Runs the call on a thread of its own, as the engine makes its calls, and rethrows what it threw. */
	private static void fromEngine(Runnable call) throws Exception
	{
		// The lambda can capture only effectively final locals, so the throwable goes into a
		// one-element array. join makes that write visible to this thread before it is read.
		Throwable[] thrown = new Throwable[1];
		Thread engine = new Thread(() -> { try { call.run(); } catch (Throwable t) { thrown[0] = t; } });
		engine.start();
		engine.join();
		if (thrown[0] != null)
			throw new AssertionError(thrown[0]);
	}

	@Test
	public void pauseWithNoViewLeavesTheBannerToShowAgain() throws Exception
	{
		ActivityController<GameActivity> controller = launch();
		GlHost gl = new GlHost();
		// Destroying a shown banner and then pausing with no banner view must not keep a later
		// show from getting a view with an ad child.
		BannerAd banner = BannerAd.createInstance("/probe/banner", false, 1, "portrait");
		banner.show();
		shownBanner();
		banner.destroy();
		controller.pause().resume();
		banner.show();
		assertNotNull(shownBanner().getChildAt(0));

		PublisherAdView first = shownBanner();
		// The method reference calls createInstance on the test thread, and show then runs on the
		// extra thread. After the next pause and resume, a different view with an ad child is
		// shown.
		fromEngine(BannerAd.createInstance("/probe/queued", false, 0, "portrait")::show);
		controller.pause().resume();
		assertNotSame(first, shownBanner());
		assertNotNull(shownBanner().getChildAt(0));
		gl.finish();
	}

	@Test
	public void bannerDestroyedFromTheEngineThread() throws Exception
	{
		launch();
		BannerAd banner = BannerAd.createInstance("/probe/banner", false, 1, "portrait");
		banner.show();
		PublisherAdView view = shownBanner();
		// A destroy from another thread empties the old view once the main looper runs. A later
		// banner gets a fresh view of its own.
		fromEngine(banner::destroy);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, view.getChildCount());
		BannerAd.createInstance("/probe/second", false, 1, "portrait").show();
		assertNotSame(view, shownBanner());
		assertNotNull(shownBanner().getChildAt(0));
	}

	@Test
	public void destroyFromTheEngineWhileTheQueuedShowRunsLeavesNoBanner() throws Exception
	{
		launch();
		BannerAd banner = BannerAd.createInstance("/probe/banner", false, 1, "portrait");
		CountDownLatch shown = new CountDownLatch(1);
		Thread engine = new Thread(() -> {
			// The engine thread holds the banner's monitor from show through destroy. The latch
			// lets the main thread idle the looper only after show has been called, and the join
			// waits for destroy. Once both have happened, no banner view may remain.
			synchronized (banner)
			{
				banner.show();
				shown.countDown();
				try { Thread.sleep(300); } catch (InterruptedException e) { }
				banner.destroy();
			}
		});
		engine.start();
		shown.await();
		shownBanner();
		engine.join();
		assertNull(shownBanner());
	}
}
