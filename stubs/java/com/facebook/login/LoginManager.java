/* Stand-in for the Facebook SDK's login (a sign-in service, not rebuilt): a login opens
 * FacebookActivity, the login screen, with the permissions asked. When it answers RESULT_OK, the
 * player is logged in with a new token made here, which holds public_profile, the permissions asked
 * and those granted before; any other answer is a cancel. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager
{
	private static final int REQUEST_CODE = 0xfb01;
	private static final LoginManager s_instance = new LoginManager();

	private ArrayList<String> m_asked = new ArrayList<String>();

	public static LoginManager getInstance()
	{
		return s_instance;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
	{
		logIn(activity, permissions);
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions)
	{
		logIn(activity, permissions);
	}

	public void logOut()
	{
		AccessToken.setCurrentAccessToken(null);
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback)
	{
		callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback()
		{
			@Override
			public void onActivityResult(int resultCode, Intent data)
			{
				if (resultCode != Activity.RESULT_OK)
				{
					callback.onCancel();
					return;
				}
				Set<String> granted = new HashSet<String>(m_asked);
				granted.add("public_profile");
				if (AccessToken.getCurrentAccessToken() != null)
				{
					granted.addAll(AccessToken.getCurrentAccessToken().getPermissions());
				}
				AccessToken.setCurrentAccessToken(new AccessToken(UUID.randomUUID().toString().replace("-", ""), granted));
				callback.onSuccess(new LoginResult());
			}
		});
	}

	private void logIn(Activity activity, Collection<String> permissions)
	{
		m_asked = permissions == null ? new ArrayList<String>() : new ArrayList<String>(permissions);
		activity.startActivityForResult(new Intent(activity, FacebookActivity.class).putStringArrayListExtra("permissions", m_asked), REQUEST_CODE);
	}
}
