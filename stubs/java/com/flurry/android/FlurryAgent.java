/* Stand-in for the Flurry Analytics agent (not served, and it reports to servers these machines
 * cannot reach). It keeps the events and errors that it is given, and where the agent would send its
 * session report, it writes the report to the device log under the tag "FlurryAgent" when the
 * session ends. With logging enabled, each entry is also logged as it is kept. */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	private static boolean s_logEnabled = false;
	private static String s_apiKey = null;
	private static boolean s_sessionOpen = false;
	private static final List<String> s_report = new ArrayList<String>();

	public static void setLogEnabled(boolean enabled)
	{
		s_logEnabled = enabled;
	}

	public static synchronized void init(Context context, String apiKey)
	{
		s_apiKey = apiKey;
		keep("init");
	}

	/** Opens a session unless one is open; events kept before it go into its report. */
	public static synchronized void onStartSession(Context context, String apiKey)
	{
		if (!s_sessionOpen)
		{
			s_sessionOpen = true;
			s_apiKey = apiKey;
			keep("session start");
		}
	}

	public static synchronized void onEndSession(Context context)
	{
		if (s_sessionOpen)
		{
			s_sessionOpen = false;
			keep("session end");
			Log.i(TAG, "report for " + s_apiKey + ": " + s_report);
			s_report.clear();
		}
	}

	public static synchronized void onEvent(String eventId, Map<String, String> parameters)
	{
		keep("event " + eventId + " " + parameters);
	}

	public static synchronized void onError(String errorId, String message, String errorClass)
	{
		keep("error " + errorId + ": " + message + " (" + errorClass + ")");
	}

	private static void keep(String entry)
	{
		s_report.add(entry);
		if (s_logEnabled)
		{
			Log.d(TAG, entry);
		}
	}
}
