/* Stand-in for the Flurry Analytics agent (not served, and it reports to servers these machines
 * cannot reach). It keeps the events and errors that it is given, and where the agent would send its
 * session report, it writes the report to the device log under the tag "FlurryAgent" when the
 * session ends. With logging enabled, each entry is also logged as it is kept. As the agent does for
 * apps whose minimum SDK is 14 or more, after init it opens a session when an activity of the app
 * comes to the foreground and ends it when the activity leaves; explicit session calls still work. */
package com.flurry.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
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
	private static Application s_application = null;

	public static void setLogEnabled(boolean enabled)
	{
		s_logEnabled = enabled;
	}

	public static synchronized void init(Context context, String apiKey)
	{
		s_apiKey = apiKey;
		keep("init");
		Application application = (Application)context.getApplicationContext();
		if (s_application != application)
		{
			s_application = application;
			application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
			{
				@Override public void onActivityResumed(Activity activity) { onStartSession(activity, s_apiKey); }
				@Override public void onActivityPaused(Activity activity) { onEndSession(activity); }
				@Override public void onActivityCreated(Activity activity, Bundle state) {}
				@Override public void onActivityStarted(Activity activity) {}
				@Override public void onActivityStopped(Activity activity) {}
				@Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
				@Override public void onActivityDestroyed(Activity activity) {}
			});
		}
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
