/* Stand-in for the old Facebook SDK's Facebook class (com.facebook.android; a sign-in service these
 * machines cannot reach). authorize signs in at once with a token made here, valid for 60 days;
 * the feed dialog needs a valid session and writes the post to the device log under the tag
 * "Facebook" where the SDK would show and send it. */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

public class Facebook
{
	public interface DialogListener
	{
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	private final String m_appId;
	private String m_accessToken = null;
	private long m_accessExpires = 0;

	public Facebook(String appId)
	{
		m_appId = appId;
	}

	public String getAccessToken() { return m_accessToken; }
	public long getAccessExpires() { return m_accessExpires; }
	public void setAccessToken(String token) { m_accessToken = token; }
	public void setAccessExpires(long time) { m_accessExpires = time; }

	public boolean isSessionValid()
	{
		return m_accessToken != null && (m_accessExpires == 0 || System.currentTimeMillis() < m_accessExpires);
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener)
	{
		m_accessToken = m_appId + "." + UUID.randomUUID();
		m_accessExpires = System.currentTimeMillis() + 60L * 24 * 3600 * 1000;
		Bundle values = new Bundle();
		values.putString("access_token", m_accessToken);
		values.putString("expires_in", String.valueOf(60L * 24 * 3600));
		listener.onComplete(values);
	}

	/** Sign-in here completes in authorize, so no activity result is pending. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data)
	{
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener)
	{
		if (!isSessionValid())
		{
			listener.onFacebookError(new FacebookError("An active access token must be used"));
			return;
		}
		StringBuilder post = new StringBuilder(action);
		for (String key : parameters.keySet())
			post.append(' ').append(key).append('=').append(parameters.get(key));
		Log.i("Facebook", post.toString());
		Bundle values = new Bundle();
		values.putString("post_id", UUID.randomUUID().toString());
		listener.onComplete(values);
	}
}
