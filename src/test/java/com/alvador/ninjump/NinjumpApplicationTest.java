/*
 * Checks the older application's start-up bookkeeping under Robolectric. It keeps a run counter
 * across onCreate calls, and it stores a crash on any thread in SaveData, then sends it as
 * analytics events when the next session opens. Events are read back from the FlurryAgent log
 * through OldHost.events, and OldHost resets the static session flags after each test.
 */
package com.alvador.ninjump;

import static org.junit.Assert.*;

import com.alvador.ninjump.platform.SaveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = NinjumpApplication.class)
public class NinjumpApplicationTest extends OldHost
{
	private final NinjumpApplication app = NinjumpApplication.getInstance();

	@Test
	public void runCountIsSavedAndReadBackOnTheNextRun()
	{
		// The test application's onCreate has already run once, so the count starts at 1. Calling
		// onCreate again plays the next run, which must read the saved count back and add one.
		assertEquals(1, app.getRunCount());
		app.onCreate();
		assertEquals(2, app.getRunCount());
	}

	@Test
	public void crashIsRecordedAndPostedAsEventsOnTheNextSession() throws Exception
	{
		// The exception goes to the default uncaught exception handler. join waits for the thread
		// to end, so the crash is handled before onCreate looks for it.
		Thread game = new Thread(() -> { throw new IllegalStateException("boom", new ArithmeticException("zero")); });
		game.start();
		game.join();
		app.onCreate();
		assertTrue(SaveData.keyExists("TotalMem", "CRASH"));

		app.startFlurrySession();
		String crash = events().get(0);
		assertTrue(crash, crash.startsWith("POST_UNCAUGHT_EXCEPTION {"));
		assertTrue(crash, crash.contains("Trace=java.lang.IllegalStateException: boom"));
		assertTrue(crash, crash.contains("Cause=Caused by: java.lang.ArithmeticException: zero"));
		assertTrue(events().get(1), events().get(1).matches("(?s)VIEW_ERROR \\{0=java.lang.IllegalStateException: boom.*, 1=.*"));
		assertTrue(events().get(2).startsWith("USER_START {"));
		assertFalse(SaveData.groupExists("CRASH"));

		// The CRASH group was removed when the first session posted it, so the second session has
		// nothing to post and the list stays at the three events above.
		app.closeFlurrySession();
		app.onCreate();
		app.startFlurrySession();
		assertEquals(3, events().size());
	}

	@Test
	public void errorIsPostedWithItsMethod()
	{
		NinjumpApplication.logErrorWithFlurry("load", new RuntimeException("bad", new IllegalStateException("worse")));
		String error = events().get(0);
		assertTrue(error, error.startsWith("NINJUMP_ERROR {") && error.contains("In method=load"));
		assertTrue(error, error.contains("Cause=Caused by: java.lang.IllegalStateException: worse"));
	}
}
