package com.alvador.ninjump;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lanbefen.quickcharge.QcView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

/**
 * Starts the older version under Robolectric, its host here: NinjumpApplication, then
 * NinJumpActivity. It plays GLSurfaceViewMono's host part, sends a touch, a key, an accelerometer
 * reading and a focus change, pauses and resumes; a game thread then crashes. It starts again as the
 * next run would (the application's onCreate over the saved data, then the activity), and prints
 * what reached the engine and the analytics reports.
 * Run it with: mvn -q test -Dtest=StartOld
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NinjumpApplication.class)
public class StartOld extends OldHost
{
	@Test
	public void start() throws Exception
	{
		SensorManager sensors = (SensorManager)RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ActivityController<NinJumpActivity> controller = Robolectric.buildActivity(NinJumpActivity.class).setup();
		NinJumpActivity activity = controller.get();
		System.out.println("run " + NinjumpApplication.getInstance().getRunCount());
		QcView view = view(activity);
		surface(view, 480, 800, 3);

		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 0));
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU, 0));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0.5f, 9.8f, 0.1f }).build());
		controller.windowFocusChanged(false);
		controller.windowFocusChanged(true);
		controller.pause();
		System.out.println("paused");
		controller.resume();
		System.out.println("resumed");
		Thread game = new Thread(() -> { throw new IllegalStateException("game thread failed"); });
		game.start();
		game.join();
		controller.pause().stop().destroy();

		NinjumpApplication.getInstance().onCreate();
		System.out.println("run " + NinjumpApplication.getInstance().getRunCount());
		Robolectric.buildActivity(NinJumpActivity.class).setup().pause().stop().destroy();

		for (String message : TestHost.log())
			System.out.println("engine: " + message);
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
			if (item.msg.startsWith("report"))
				System.out.println("analytics " + item.msg);
	}
}
