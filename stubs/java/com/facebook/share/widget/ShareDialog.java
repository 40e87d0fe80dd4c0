/* Stand-in for the Facebook SDK's share dialog: it opens FacebookActivity, the dialog, with the
 * link's fields and the mode. When it answers RESULT_OK the link is posted to the player's feed as
 * ShareApi posts it; any other answer is a cancel. The native mode needs the Facebook app
 * (com.facebook.katana) on the device; the others show on the web. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog
{
	public enum Mode
	{
		AUTOMATIC, NATIVE, WEB, FEED
	}

	private static final int REQUEST_CODE = 0xfb02;

	private final Activity m_activity;
	private ShareLinkContent m_content = null;

	public ShareDialog(Activity activity)
	{
		m_activity = activity;
	}

	/** The web dialog shows any link. */
	public static boolean canShow(Class<? extends ShareLinkContent> contentType)
	{
		return true;
	}

	public boolean canShow(ShareLinkContent content, Mode mode)
	{
		try
		{
			return mode != Mode.NATIVE || null != m_activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
		}
		catch (PackageManager.NameNotFoundException exception)
		{
			return false;
		}
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback)
	{
		callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback()
		{
			@Override
			public void onActivityResult(int resultCode, Intent data)
			{
				if (resultCode == Activity.RESULT_OK)
				{
					ShareApi.share(m_content, callback);
				}
				else
				{
					callback.onCancel();
				}
			}
		});
	}

	public void show(ShareLinkContent content, Mode mode)
	{
		m_content = content;
		m_activity.startActivityForResult(new Intent(m_activity, FacebookActivity.class).putExtras(content.getParameters()).putExtra("mode", mode.name()), REQUEST_CODE);
	}
}
