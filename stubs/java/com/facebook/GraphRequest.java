/* Stand-in for the Facebook SDK's Graph request: the Graph stand-in answers it, and its callback runs
 * on the main thread, as the SDK's does. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Merges the bundle parameters over a copy of the graph object, has Graph answer them, then posts
 * the callback to the main thread.
 */
public class GraphRequest
{
	public interface Callback
	{
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONArrayCallback
	{
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	public interface GraphJSONObjectCallback
	{
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken m_token;
	private final String m_path;
	private final JSONObject m_graphObject;
	private Bundle m_parameters = new Bundle();
	private HttpMethod m_method;
	private Callback m_callback;

	private GraphRequest(AccessToken token, String path, JSONObject graphObject, HttpMethod method, Callback callback)
	{
		m_token = token;
		m_path = path;
		m_graphObject = graphObject;
		m_method = method;
		m_callback = callback;
	}

	public static GraphRequest newGraphPathRequest(AccessToken token, String path, Callback callback)
	{
		return new GraphRequest(token, path, null, HttpMethod.GET, callback);
	}

	public static GraphRequest newPostRequest(AccessToken token, String path, JSONObject graphObject, Callback callback)
	{
		return new GraphRequest(token, path, graphObject, HttpMethod.POST, callback);
	}

	public static GraphRequest newMeRequest(AccessToken token, final GraphJSONObjectCallback callback)
	{
		return newGraphPathRequest(token, "me", new Callback()
		{
			@Override
			public void onCompleted(GraphResponse response)
			{
				callback.onCompleted(response.getJSONObject(), response);
			}
		});
	}

	public static GraphRequest newMyFriendsRequest(AccessToken token, final GraphJSONArrayCallback callback)
	{
		return newGraphPathRequest(token, "me/friends", new Callback()
		{
			@Override
			public void onCompleted(GraphResponse response)
			{
				callback.onCompleted(response.getJSONObject() == null ? null : response.getJSONObject().optJSONArray("data"), response);
			}
		});
	}

	public static void executeBatchAsync(GraphRequest... requests)
	{
		for (GraphRequest request : requests)
		{
			request.executeAsync();
		}
	}

	public void setParameters(Bundle parameters)
	{
		m_parameters = parameters;
	}

	public void setHttpMethod(HttpMethod method)
	{
		m_method = method;
	}

	public void setCallback(Callback callback)
	{
		m_callback = callback;
	}

	/**
	 * Unlike the SDK, whose executeAsync returns a task and runs the request on a background
	 * thread, this returns nothing and answers on the caller's thread.
	 */
	public void executeAsync()
	{
		final GraphResponse response;
		try
		{
			JSONObject parameters = m_graphObject == null ? new JSONObject() : new JSONObject(m_graphObject.toString());
			for (String key : m_parameters.keySet())
			{
				parameters.put(key, JSONObject.wrap(m_parameters.get(key)));
			}
			response = Graph.answer(m_token, m_method, m_path, parameters);
		}
		catch (JSONException exception)
		{
			throw new FacebookException(exception.getMessage());
		}
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (m_callback != null)
				{
					m_callback.onCompleted(response);
				}
			}
		});
	}
}
