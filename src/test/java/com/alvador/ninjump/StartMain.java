/*
 * Drives GameActivity through a launch, one touch, a back key press, loss of focus, a pause and
 * resume, and teardown. Each step is synchronised on the engine log by polling the main looper
 * through TestHost.waitFor and waitForLog rather than by fixed delays. A GlHost thread supplies
 * the render calls from the time the game view is attached until after destroy. The collected
 * engine messages are printed at the end.
 */
package com.alvador.ninjump;

import static com.alvador.ninjump.TestHost.waitForLog;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.eltanix.bf_core.application.BFSEngineApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the main program under Robolectric, its host here: GameApplication, then GameActivity
 * launched with a deep link. It plays the GL host's part and prints what reached the engine.
 * Run it with: mvn -q test -Dtest=StartMain
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain extends TestHost
{
	@Test
	public void start() throws Exception
	{
		Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("ninjump://open/level/3?from=start"));
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, launch).setup();
		GameActivity activity = controller.get();
		System.out.println("splash shown, waiting for the game view");
		// The null check comes first because the game view does not exist yet while the splash
		// shows. A non-null parent means it has been added to the layout. waitFor gives up after
		// ten seconds and includes the engine log in its error.
		TestHost.waitFor(() -> BFSEngineApplication.getEngine().getGameView() != null && BFSEngineApplication.getEngine().getGameView().getParent() != null);
		System.out.println("game view added: " + BFSEngineApplication.getEngine().getGameView());

		// The GlHost constructor starts its thread at once. The wait for nativeUpdate in the
		// engine log makes sure frames have begun before any input is sent.
		TestHost.GlHost gl = new TestHost.GlHost();
		waitForLog("nativeUpdate");
		long now = SystemClock.uptimeMillis();
		BFSEngineApplication.getEngine().getGameView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
		activity.onWindowFocusChanged(false);
		waitForLog("nativeOnWindowEvent");

		controller.pause();
		System.out.println("paused");
		controller.resume();
		waitForLog("nativeResume");
		System.out.println("resumed");
		controller.pause().stop().destroy();
		// finish stops the frame loop and joins the thread before it calls
		// onRenderContextDestroyed, so the context is released only after the last frame has been
		// drawn.
		gl.finish();

		for (String message : TestHost.log())
			System.out.println("engine: " + message);
	}
}
