package com.eltanix.bf_ui;

import android.app.Activity;
import android.content.Intent;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.error.PlatformError;

/**
 * A one-shot lifecycle listener for a single web view request. It holds that request's callback
 * handle until the matching activity result arrives.
 */
public class WebView extends LifecycleListener
{
	/* A UI response code if the web activity fails to display because main activity is null. */
	public static final int WEB_VIEW_REPONSE_CODE_MAIN_ACTIVITY_NULL = 1;

	/* An arbitrarily selected, stupid request code that is used to identify WebView requests */
	private static final int WEB_VIEW_RESULT = 76249827;

	/* Callback handle pulled from native code.  Held to refer back to the dismissal of this activity */
	private long m_callbackHandle = -1;

	/*
	 * Send dismissed call back.
	 */
	public static native void nativeWebViewDismissed(long callbackHandle);

	/*
	 * Starts the web view activity from the main activity.
	 */
	public static PlatformError show(
		final String url,
		final String javascript,
		final int orientationConstant,
		final long callbackHandle)
	{
		Activity activity = ApplicationContext.getMainActivityInstance();
		PlatformError error = null;
		if(null == activity)
		{
			error = new PlatformError("ui", "ApplicationContext main activity is null.", WEB_VIEW_REPONSE_CODE_MAIN_ACTIVITY_NULL);
		}
		else
		{
			Runnable r = new Runnable()
			{
				public void run()
				{
					Intent i = new Intent(activity, WebViewActivity.class);
					i.putExtra("url_extra", url);
					i.putExtra("javascript_extra", javascript);
					i.putExtra("orientation_extra", orientationConstant);

					//Register a listener so that we are notified when the activity returns.
					WebView webViewListener = new WebView(callbackHandle);
					// Registered before the activity starts so the result is not missed. Each
					// show() adds its own listener.
					ApplicationContext.getLifecycleProvider().addLifecycleListener(webViewListener);

					activity.startActivityForResult(i, WEB_VIEW_RESULT);
				}
			};
			ApplicationContext.runOnMainThread(r);
		}

		// Null means the launch was queued. The dismissal is reported later through
		// nativeWebViewDismissed.
		return error;
	}

	public WebView(long callbackHandle)
	{
		m_callbackHandle = callbackHandle;
	}

	/*
	 * Our web view is finished
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Other request codes are ignored. Any result code, including a cancel, counts as
		// dismissal. The listener removes itself after reporting, so each request reports once.
		if(requestCode == WEB_VIEW_RESULT)
		{
			//If the result is our request code. Let the ui know that we have dismissed the activity
			WebView.nativeWebViewDismissed(m_callbackHandle);
			ApplicationContext.getLifecycleProvider().removeLifecycleListener(this);
		}
	}
}
