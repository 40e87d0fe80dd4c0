package com.alvador.ninjump;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.BFSEngine;
import com.eltanix.bf_core.application.BFSEngineApplication;
import com.eltanix.bf_core.application.LifecycleProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.shadows.ShadowLog;

/** Base of the tests and the starts. Helpers: the engine stand-in's log, the GL host's render thread, and static state. */
public class TestHost
{
	/** What reached the engine stand-in so far. */
	public static List<String> log()
	{
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("engine"))
			messages.add(item.msg);
		return messages;
	}

	public static boolean logged(String prefix)
	{
		for (String message : log())
			if (message.startsWith(prefix))
				return true;
		return false;
	}

	/** Runs the main looper until the condition holds, for up to ten seconds of real time. */
	public static void waitFor(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out; engine log: " + log());
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits until the engine stand-in has logged a message starting with prefix. */
	public static void waitForLog(String prefix)
	{
		waitFor(() -> logged(prefix));
	}

	/**
	 * Does the GL host's part, as GLSurfaceView's thread would: one surface change, then a frame
	 * every few milliseconds until stopped.
	 */
	public static class GlHost extends Thread
	{
		private final BFSEngine m_engine = BFSEngineApplication.getEngine();
		private volatile boolean m_running = true;

		public GlHost()
		{
			super("GLThread");
			start();
		}

		@Override
		public void run()
		{
			m_engine.onRenderContextCreated();
			m_engine.onSurfaceChanged(null, 480, 800);
			while (m_running)
			{
				m_engine.onDrawFrame(null);
				try { Thread.sleep(40); } catch (InterruptedException e) { return; }
			}
		}

		public void finish() throws InterruptedException
		{
			m_running = false;
			join();
			m_engine.onRenderContextDestroyed();
		}
	}

	/** Static state lives as long as the test JVM; each test starts a new application. */
	@After
	@SuppressWarnings("unchecked")
	public void resetStatics() throws Exception
	{
		set(ApplicationContext.class, "m_initialized", false);
		set(ApplicationContext.class, "m_lifecycleProvider", new LifecycleProvider());
		((HashMap<String, Object>)get(ApplicationContext.class, "m_store")).clear();
	}

	public static Object get(Class<?> type, String name) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	public static void set(Class<?> type, String name, Object value) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
