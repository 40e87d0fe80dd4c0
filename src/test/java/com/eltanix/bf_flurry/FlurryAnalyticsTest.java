/*
 * Checks that FlurryAnalytics records events and errors only inside an open session, and that the
 * agent logs one report per session at INFO level under the FlurryAgent tag. Sessions are tested
 * both when started and stopped by hand and when the activity pauses and resumes. The after-hook
 * resets the agent's static session flag and report list, so each test starts with no open
 * session.
 */
package com.eltanix.bf_flurry;

import static org.junit.Assert.*;

import com.alvador.ninjump.GameActivity;
import com.alvador.ninjump.TestHost;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FlurryAnalyticsTest extends TestHost
{
	/**
	 * Collects only the INFO messages of the FlurryAgent tag, each of which is one finished
	 * session report.
	 */
	private static List<String> reports()
	{
		List<String> reports = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
			if (item.type == android.util.Log.INFO)
				reports.add(item.msg);
		return reports;
	}

	@After
	public void closeAgent() throws Exception
	{
		set(FlurryAgent.class, "s_sessionOpen", false);
		((List<?>)get(FlurryAgent.class, "s_report")).clear();
	}

	@Test
	public void sessionReportsItsEventsAndErrors()
	{
		Robolectric.buildActivity(GameActivity.class).setup();
		FlurryAnalytics flurry = FlurryAnalytics.getInstance("KEY", true);
		// The event and error logged before startSession must be absent from the report.
		flurry.logEvent("before", new String[0], new String[0]);
		flurry.logError("early", "dropped");
		flurry.startSession();
		// Repeated parameter names keep the last value (n=2). The event "short" has more names
		// than values, and it must not appear in the report at all.
		flurry.logEvent("level", new String[] { "n", "n", "mode" }, new String[] { "1", "2", "hard" });
		flurry.logEvent("short", new String[] { "a", "b" }, new String[] { "1" });
		flurry.logError("io", "disk full");
		flurry.stopSession();
		// The second stop and the event after it must add nothing, so exactly one report exists.
		flurry.stopSession();
		flurry.logEvent("after", new String[0], new String[0]);

		assertEquals(1, reports().size());
		String report = reports().get(0);
		assertTrue(report, report.startsWith("report for KEY: [init, session start, event level {"));
		assertTrue(report, report.contains("n=2") && report.contains("mode=hard"));
		assertTrue(report, report.endsWith(", error io: disk full (), session end]"));
		assertFalse(report, report.contains("before") || report.contains("early") || report.contains("short") || report.contains("after"));
	}

	@Test
	public void pauseEndsTheSessionAndResumeOpensTheNext()
	{
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		FlurryAnalytics flurry = FlurryAnalytics.getInstance("KEY", true);
		flurry.startSession();
		flurry.logEvent("menu", new String[0], new String[0]);
		controller.pause();
		// Pausing the activity ends the session and logs its report. Only the first report
		// includes init.
		assertEquals("report for KEY: [init, session start, event menu {}, session end]", reports().get(0));
		// Resuming opens the next session without a manual startSession call.
		controller.resume();
		flurry.logEvent("play", new String[0], new String[0]);
		flurry.logError("io", "late");
		controller.pause();
		assertEquals("report for KEY: [session start, event play {}, error io: late (), session end]", reports().get(1));
	}
}
