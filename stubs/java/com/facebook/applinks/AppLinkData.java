/* Stand-in for the Facebook SDK's app link data: the deferred app link that the Graph stand-in keeps
 * for this device, fetched once on a background thread as the SDK does. */
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.Graph;

public class AppLinkData
{
	public interface CompletionHandler
	{
		void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
	}

	private final Bundle m_arguments;

	private AppLinkData(Bundle arguments)
	{
		m_arguments = arguments;
	}

	public static void fetchDeferredAppLinkData(Context context, final String appId, final CompletionHandler handler)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Bundle arguments = Graph.takeDeferredAppLink(appId);
				handler.onDeferredAppLinkDataFetched(arguments == null ? null : new AppLinkData(arguments));
			}
		}).start();
	}

	public Bundle getArgumentBundle()
	{
		return m_arguments;
	}

	public Uri getTargetUri()
	{
		return Uri.parse(m_arguments.getString("target_url"));
	}
}
