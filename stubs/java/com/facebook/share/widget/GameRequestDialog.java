/* Stand-in for the Facebook SDK's game request dialog: it opens FacebookActivity, the dialog, with
 * the request's fields (the recipients under "to"). When it answers RESULT_OK the request is posted
 * to each recipient's app requests in the Graph stand-in (with none given, the user picks none);
 * any other answer is a cancel. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;

public class GameRequestDialog
{
	public static final class Result
	{
		Result()
		{
		}
	}

	private static final int REQUEST_CODE = 0xfb03;

	private final Activity m_activity;
	private GameRequestContent m_content = null;

	public GameRequestDialog(Activity activity)
	{
		m_activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback)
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
				ArrayList<String> recipients = m_content.getParameters().getStringArrayList("to");
				if (recipients == null)
				{
					recipients = new ArrayList<String>();
				}
				final int[] left = { recipients.size() };
				if (recipients.isEmpty())
				{
					callback.onSuccess(new Result());
				}
				for (String recipient : recipients)
				{
					GraphRequest request = GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(), recipient + "/apprequests", null, new GraphRequest.Callback()
					{
						@Override
						public void onCompleted(GraphResponse response)
						{
							if (response.getError() != null && left[0] > 0)
							{
								left[0] = 0;
								callback.onError(new FacebookException(response.getError().getErrorMessage()));
							}
							else if (response.getError() == null && --left[0] == 0)
							{
								callback.onSuccess(new Result());
							}
						}
					});
					Bundle parameters = m_content.getParameters();
					parameters.remove("to");
					request.setParameters(parameters);
					request.executeAsync();
				}
			}
		});
	}

	public void show(GameRequestContent content)
	{
		m_content = content;
		m_activity.startActivityForResult(new Intent(m_activity, FacebookActivity.class).putExtras(content.getParameters()), REQUEST_CODE);
	}
}
