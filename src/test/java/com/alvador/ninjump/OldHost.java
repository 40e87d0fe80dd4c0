package com.alvador.ninjump;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.eltanix.android.twitter.BFSTwitterAddon;
import com.flurry.android.FlurryAgent;
import com.jalvedex.core.Papaya;
import com.lanbefen.quickcharge.QcJNICallbacks;
import com.lanbefen.quickcharge.QcView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLog;

/** Base of the older version's tests and start: GLSurfaceViewMono's host part, and its static state. */
public class OldHost extends TestHost
{
	private final Thread.UncaughtExceptionHandler m_crashHandler = Thread.getDefaultUncaughtExceptionHandler();

	@Before
	public void logEvents()
	{
		FlurryAgent.setLogEnabled(true);
	}

	/** The events that reached the Flurry stand-in (its logging is on for the older version's tests). */
	public static List<String> events()
	{
		shadowOf(Looper.getMainLooper()).idle();
		List<String> events = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
			if (item.msg.startsWith("event "))
				events.add(item.msg.substring(6));
		return events;
	}

	/** The game view of a launched NinJumpActivity. */
	public static QcView view(Activity activity)
	{
		return (QcView)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Does what GLSurfaceViewMono does once it has a surface: the renderer's calls, posted to the
	 * activity's handler. A GL context that names its renderer; nothing is drawn.
	 */
	public static void surface(QcView view, int width, int height, int frames)
	{
		GL10 gl = (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> method.getName().equals("glGetString") ? "stand-in GL " + args[0] : null);
		view.queueEvent(() -> view.getEventDispatch().onSurfaceCreated(gl, null));
		view.queueEvent(() -> view.getEventDispatch().onSurfaceChanged(gl, width, height));
		for (int i = 0; i < frames; i++)
			view.queueEvent(() -> view.getEventDispatch().onDrawFrame(gl));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	@SuppressWarnings("unchecked")
	public void resetOldStatics() throws Exception
	{
		Thread.setDefaultUncaughtExceptionHandler(m_crashHandler);
		set(NinjumpApplication.class, "m_flurrySessionOpen", false);
		set(NinjumpApplication.class, "m_firstFlurrySession", true);
		set(FlurryAgent.class, "s_sessionOpen", false);
		FlurryAgent.setLogEnabled(false);
		((List<String>)get(FlurryAgent.class, "s_report")).clear();
		set(BFSTwitterAddon.class, "m_instance", null);
		set(QcJNICallbacks.class, "m_soundPool", null);
		set(QcJNICallbacks.class, "m_player", null);
		Papaya.papaya = null;
	}
}
