/* Stand-in for the Facebook SDK 4.x (a sign-in service, not rebuilt; see Graph): its start and the
 * setting that limits event and data usage, kept in the app's shared preferences. */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class FacebookSdk
{
	public interface InitializeCallback
	{
		void onInitialized();
	}

	/** Nothing needs loading, so the callback runs next on the main thread. */
	public static void sdkInitialize(Context context, final InitializeCallback callback)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onInitialized();
			}
		});
	}

	public static void setLimitEventAndDataUsage(Context context, boolean limited)
	{
		settings(context).edit().putBoolean("limitEventUsage", limited).apply();
	}

	public static boolean getLimitEventAndDataUsage(Context context)
	{
		return settings(context).getBoolean("limitEventUsage", false);
	}

	private static SharedPreferences settings(Context context)
	{
		return context.getSharedPreferences("com.facebook.sdk", Context.MODE_PRIVATE);
	}
}
