/*
 * Tests the bridge between the Android side and the native engine. Every engine entry point the
 * view, event dispatch, callbacks and music stream call is checked through log(), whose text lines
 * come in call order with their arguments. Tests drive NinJumpActivity through its lifecycle, then
 * feed surface changes, touches, keys and sensor events, and read back the resulting entries by
 * index.
 */
package com.lanbefen.quickcharge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.alvador.ninjump.NinJumpActivity;
import com.alvador.ninjump.NinjumpApplication;
import com.alvador.ninjump.OldHost;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

/** The quickcharge bridge: the view and dispatch as NinJumpActivity wires them, and the callbacks the engine calls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NinjumpApplication.class)
public class QcEngineTest extends OldHost
{
	@Test
	public void surfaceInputAndFocusReachTheEngine()
	{
		// The accelerometer is added before the activity is built, so setup can find it. The event
		// sent later then reaches the view as qcAcceleration.
		SensorManager sensors = NinjumpApplication.getInstance().getSystemService(SensorManager.class);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ActivityController<NinJumpActivity> controller = Robolectric.buildActivity(NinJumpActivity.class).setup();
		QcView view = view(controller.get());
		// Entries 0 and 1 come from setup, and entry 1 carries the hardware flags.
		assertEquals("qcSetHWInfo(true, false, false, false, false, true, false, false)", log().get(1));
		// A 320 by 480 surface gives the callbacks, a resize to those sizes and one render, in
		// that order.
		surface(view, 320, 480, 1);
		assertEquals(Arrays.asList("qcSetCallbacks(callbacks)", "qcResize(320, 480)", "qcRender()"), log().subList(2, 5));
		assertEquals("stand-in GL 7937", view.getEventDispatch().getRendererInfo());

		MotionEvent move = MotionEvent.obtain(10, 20, MotionEvent.ACTION_MOVE, 1, 2, 0);
		// addBatch makes the first sample (time 20, at 1,2) historical and the new one (time 25,
		// at 3,4) current. One qcTouchEvent goes out per sample, historical first, and 2 is
		// ACTION_MOVE's value.
		move.addBatch(25, 3, 4, 1, 1, 0);
		view.dispatchTouchEvent(move);
		assertEquals("qcTouchEvent(0, 20, 1.0, 2.0, 1.0, 1.0, 2, 0)", log().get(5));
		assertEquals("qcTouchEvent(0, 25, 3.0, 4.0, 1.0, 1.0, 2, 0)", log().get(6));
		// This constructor makes an ACTION_MULTIPLE event that carries the characters "hi".
		// onKeyDown answers false, and each character goes to qcKeyDown as its code: 'h' is 104
		// and 'i' is 105.
		assertFalse(view.onKeyDown(KeyEvent.KEYCODE_UNKNOWN, new KeyEvent(0, "hi", 0, 0)));
		assertEquals(Arrays.asList("qcKeyDown(104, 0, 0)", "qcKeyDown(105, 0, 0)"), log().subList(7, 9));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 1, 2, 3 }).build());
		assertEquals("qcAcceleration(1.0, 2.0, 3.0)", log().get(9));

		controller.windowFocusChanged(false);
		controller.pause();
		controller.resume();
		controller.pause().stop().destroy();
		// Focus loss, pause, resume and the final pause, stop and destroy give just these four
		// entries, ending in qcShutDown. After that the view is no longer a sensor listener.
		assertEquals(Arrays.asList("qcPause(true)", "qcPause(false)", "qcPause(true)", "qcShutDown()"), log().subList(10, 14));
		assertFalse(shadowOf(sensors).hasListener(view));
	}

	@Test
	public void callbacksReadAssetsListFoldersAndPlaySounds() throws Exception
	{
		NinJumpActivity activity = Robolectric.buildActivity(NinJumpActivity.class).setup().get();
		// The callbacks are built straight over the view's dispatch, outside the activity's own
		// wiring.
		QcJNICallbacks callbacks = new QcJNICallbacks(activity, view(activity).getEventDispatch());
		String name = "configuration.json";
		byte[] chunk = new byte[30];
		// Reads of one name go on from where the last stopped. This asset is 44 bytes, so 30 bytes
		// come first, then the other 14, then -1 at the end.
		assertEquals(30, callbacks.readAsset(name, chunk));
		assertEquals(14, callbacks.readAsset(name, chunk));
		assertEquals(-1, callbacks.readAsset(name, chunk));
		// After -1 has been returned, a read under an equal name gives a full 30-byte chunk again.
		assertEquals(30, callbacks.readAsset(new String(name), chunk));
		// A missing asset reads as 0, not -1.
		assertEquals(0, callbacks.readAsset("missing.dat", chunk));
		assertTrue(Arrays.asList(callbacks.getAssetsInFolder("/")).contains(name));
		assertNull(callbacks.openAsset("missing.dat"));

		// The leading slashes are dropped and the first segment picks the app directory, so
		// "//saves/sounds" becomes the "sounds" folder inside getDir("saves"). That folder is
		// created.
		File sounds = new File(callbacks.getWritableFolder("//saves/sounds"));
		assertEquals(new File(activity.getDir("saves", 0), "sounds"), sounds);
		assertTrue(sounds.isDirectory());
		File jump = new File(sounds, "jump.wav");
		jump.createNewFile();
		callbacks.getPool();
		int sound = callbacks.refSound(jump.getPath());
		// A sound file that exists gets a positive id and plays with a positive result, while a
		// missing one gets 0.
		assertTrue(sound > 0);
		assertTrue(callbacks.playSound(sound, 1, 1, 1, 0, 1) > 0);
		assertEquals(0, callbacks.refSound("missing.wav"));

		ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// An active, connected Wi-Fi network reports 2, and no active network reports 0.
		assertEquals(2, callbacks.getNetworkStatus());
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(0, callbacks.getNetworkStatus());
	}

	@Test
	public void musicIsDecodedAndSpooledByTheEngine()
	{
		NinJumpActivity activity = Robolectric.buildActivity(NinJumpActivity.class).setup().get();
		QcJNICallbacks callbacks = new QcJNICallbacks(activity, view(activity).getEventDispatch());
		// A missing file returns 0 before any decoder is opened.
		assertEquals(0, callbacks.refMusic("missing.ogg"));
		assertFalse(logged("qcDecodeOpenDataSource"));
		callbacks.refMusic("configuration.json");
		// Entry 2 opens the decoder on the asset's file descriptor, an offset and the length 44,
		// which is the asset's full size as read above.
		assertTrue(log().get(2), log().get(2).matches("qcDecodeOpenDataSource\\(java.io.FileDescriptor@\\w+, \\d+, 44\\)"));
		callbacks.playSong(0);
		// Spooling runs on another thread, so the test polls the log rather than reading it at
		// once.
		waitForLog("qcSpoolAudio(0, ");
		callbacks.refMusic("configuration.json");
		// Referencing music again releases the track in slot 0.
		assertTrue(logged("qcReleaseAudio(0)"));
		callbacks.abort();
	}

	/** A song replaced by the next, or stopped (the view's pause), releases its track. */
	@Test
	public void musicReleasesItsTracks() throws Exception
	{
		NinJumpActivity activity = Robolectric.buildActivity(NinJumpActivity.class).setup().get();
		QcMusicStream music = new QcMusicStream(view(activity).getEventDispatch());
		// The track is private, so reflection reads it after each init.
		Field field = QcMusicStream.class.getDeclaredField("m_audioTrack");
		field.setAccessible(true);
		music.init(0);
		AudioTrack first = (AudioTrack)field.get(music);
		music.init(1);
		AudioTrack second = (AudioTrack)field.get(music);
		music.play();
		music.stop();
		assertEquals(AudioTrack.STATE_UNINITIALIZED, first.getState());
		// Both tracks are released, the first by the second init and the second by stop.
		assertEquals(AudioTrack.STATE_UNINITIALIZED, second.getState());
	}
}
