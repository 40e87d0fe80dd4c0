/*
 * Robolectric tests of GameActivity and the engine behind it: launch shows a splash and then the
 * GL game view, input waits in a queue until a frame is drawn on a render thread, pause and resume
 * suspend and resume the native side, and deep links reach it. The tests read native calls from a
 * log kept in TestHost, so most checks test both that a call happened and where it falls relative
 * to others, such as nativeUpdate().
 */
package com.alvador.ninjump;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.BFSEngine;
import com.eltanix.bf_core.application.BFSEngineApplication;
import com.eltanix.bf_core.application.DeepLinkData;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.opengl.BFSGL2EngineView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest extends TestHost
{
	/**
	 * Sets the activity up with the given intent, then blocks until the engine's game view exists
	 * and has a parent, so callers can use the view at once.
	 */
	private ActivityController<GameActivity> launch(Intent intent)
	{
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
		waitFor(() -> engine().getGameView() != null && engine().getGameView().getParent() != null);
		return controller;
	}

	private static BFSEngine engine()
	{
		return BFSEngineApplication.getEngine();
	}

	@Test
	public void startShowsTheSplashThenTheGameView() throws Exception
	{
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		ViewGroup layout = ApplicationContext.getMainViewGroup();
		ImageView splash = (ImageView)layout.getChildAt(0);
		// Right after setup the splash is the first child of the main view group and comes from
		// the bfs drawable, while the game view does not exist yet.
		assertEquals(R.drawable.bfs, shadowOf(splash.getDrawable()).getCreatedFromResId());
		assertEquals(1, ApplicationContext.getRunCount());
		assertTrue(logged("nativeStart()"));
		assertTrue(logged("onApplicationLaunch()"));
		assertNull(engine().getGameView());

		// Once the game view is attached the splash is gone, so the game view is the layout's only
		// child.
		waitFor(() -> engine().getGameView() != null && engine().getGameView().getParent() == layout);
		assertEquals(1, layout.getChildCount());
		assertTrue(engine().getGameView() instanceof BFSGL2EngineView);

		GlHost gl = new GlHost();
		waitForLog("nativeUpdate()");
		// In the log, the entry directly after nativeCreate(480, 800) must be the render-context
		// creation.
		assertEquals("nativeOnRenderContextCreated()", log().get(log().indexOf("nativeCreate(480, 800)") + 1));
		// Tearing down tells listeners the app resigned active and detaches the game view from its
		// parent.
		controller.pause().stop().destroy();
		gl.finish();
		assertTrue(logged("onApplicationResignedActive()"));
		assertNull(engine().getGameView().getParent());
	}

	@Test
	public void inputIsQueuedAndDispatchedOnTheRenderThread() throws Exception
	{
		GameActivity activity = launch(null).get();
		long now = SystemClock.uptimeMillis();
		MotionEvent move = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 20, 0);
		// The batch adds a second sample 5 ms later at (11, 21); each sample must reach the engine
		// as its own touch event with its own time.
		move.addBatch(now + 5, 11, 21, 1, 1, 0);
		engine().getGameView().dispatchTouchEvent(move);
		// The activity consumes both MENU down and BACK up (both return true), and BACK does not
		// finish it.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 0)));
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0)));
		assertFalse(activity.isFinishing());
		activity.onWindowFocusChanged(true);
		// Nothing has reached the native side yet, because input only waits in the queue.
		assertFalse(logged("nativeOn"));

		// Stands in for the render thread: drawing a frame after the surface change runs
		// nativeUpdate() and then drains the queue.
		Thread render = new Thread(() -> { engine().onSurfaceChanged(null, 320, 480); engine().onDrawFrame(null); });
		render.start();
		render.join();
		int update = log().indexOf("nativeUpdate()");
		// After nativeUpdate() the queued input comes out in arrival order: two touch samples,
		// MENU down, BACK up, then the focus change.
		assertEquals("nativeOnTouchEvent(1, 0, 10.0, 20.0, " + now + ")", log().get(update + 1));
		assertEquals("nativeOnTouchEvent(1, 0, 11.0, 21.0, " + (now + 5) + ")", log().get(update + 2));
		assertEquals("nativeOnKeyEvent(0, 1, " + now + ")", log().get(update + 3));
		assertEquals("nativeOnKeyEvent(1, 0, " + now + ")", log().get(update + 4));
		assertEquals("nativeOnWindowEvent(true)", log().get(update + 5));
	}

	@Test
	public void pauseSuspendsAndResumeResumesTheEngine() throws Exception
	{
		ActivityController<GameActivity> controller = launch(null);
		GlHost gl = new GlHost();
		waitForLog("nativeUpdate()");
		controller.pause();
		assertTrue(logged("nativeSuspend()"));
		int suspended = log().size();
		// A touch sent while suspended is dropped, not queued: the log does not grow in 200 ms,
		// and no touch event shows up after resume.
		engine().onTouchEvent(0, 0, 1, 1, 1);
		Thread.sleep(200);
		assertEquals(suspended, log().size());

		controller.resume();
		waitForLog("nativeResume()");
		// Waits for a frame after the resume, that is, an update logged later than nativeResume().
		waitFor(() -> log().lastIndexOf("nativeUpdate()") > log().indexOf("nativeResume()"));
		assertFalse(logged("nativeOnTouchEvent"));
		controller.pause();
		gl.finish();
	}

	@Test
	public void backgroundFromASecondActivityResignsActive() throws Exception
	{
		ActivityController<GameActivity> main = launch(null);
		GlHost gl = new GlHost();
		main.pause();
		// A second activity opened over the paused game keeps the app active while the game stops.
		ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
		main.stop();
		// Resignation is logged only once the second activity stops as well, and restarting it
		// logs that the app became active again.
		second.pause().stop();
		assertTrue(logged("onApplicationResignedActive()"));
		second.start().resume();
		assertTrue(logged("onApplicationBecameActive()"));
		gl.finish();
	}

	/**
	 * Returns no splash resources, so that a launch without a splash screen can be tested.
	 */
	public static class NoSplashActivity extends GameActivity
	{
		@Override
		protected int[] getSplashScreenResources() { return null; }
	}

	@Test
	public void launchWithoutSplashReachesTheListeners()
	{
		boolean[] launched = { false };
		ApplicationContext.getLifecycleProvider().addLifecycleListener(new LifecycleListener()
		{
			@Override
			public void onApplicationLaunch() { launched[0] = true; }
		});
		// The launch listener has been called by the time setup() returns, with no wait.
		Robolectric.buildActivity(NoSplashActivity.class).setup();
		assertTrue(launched[0]);
	}

	@Test
	public void exitWithNoActivityDoesNotCrash()
	{
		ApplicationContext.exit();
		// Idling the main looper runs anything exit left there while no activity exists; the test
		// passes if nothing throws.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void deepLinkReachesTheEngine() throws Exception
	{
		// The URL carries escapes in the path and the query, plus a fragment.
		String url = "ninjump://open/level%20two/3?from=mail&x=%2Fy#top";
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		// The engine gets the URL as it was received, still escaped.
		assertTrue(logged("onHandleUrl(DeepLinkData " + url + ")"));

		DeepLinkData link = new DeepLinkData(url);
		assertEquals("ninjump", link.getScheme());
		assertEquals("open", link.getHost());
		// The path components are decoded: %20 becomes a space.
		assertArrayEquals(new String[] { "level two", "3" }, link.getPathComponents());
		// Query parameters come back flattened as name, value, name, value, with %2F decoded to a
		// slash.
		assertArrayEquals(new String[] { "from", "mail", "x", "/y" }, link.getQueryParameters());
		assertEquals("top", link.getFragment());
	}
}
