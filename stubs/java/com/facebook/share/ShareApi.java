/* Stand-in for the Facebook SDK's silent sharing: posts the link to the player's feed in the Graph
 * stand-in with the current token. */
package com.facebook.share;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.model.ShareLinkContent;

public final class ShareApi
{
	public static void share(ShareLinkContent content, final FacebookCallback<Sharer.Result> callback)
	{
		GraphRequest request = GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(), "me/feed", null, new GraphRequest.Callback()
		{
			@Override
			public void onCompleted(GraphResponse response)
			{
				if (response.getError() != null)
				{
					callback.onError(new FacebookException(response.getError().getErrorMessage()));
				}
				else
				{
					callback.onSuccess(new Sharer.Result(response.getJSONObject().optString("id")));
				}
			}
		});
		request.setParameters(content.getParameters());
		request.executeAsync();
	}
}
