/* Stand-in for the Facebook Graph API (the server of a sign-in service, not rebuilt): a small graph
 * kept in memory while the process lives. The player, who logs in on this device, has two friends,
 * who have played before. It keeps each user's score for the game (one per user, replaced by a
 * post, removed by a delete), what is posted to a user's other edges (feed posts, app requests),
 * and the deferred app link that a click on an app-link ad leaves for this device (clickAppLinkAd:
 * the ad platform's part, called by a test or a tester). Picture URLs point at a small HTTP server
 * on a free port of this machine that serves a user's picture as a PNG of one colour in the asked
 * size. */
package com.facebook;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Graph
{
	private static final String PLAYER = "100001";

	private static JSONObject s_users = null;
	private static final Map<String, Bundle> s_appLinks = new HashMap<String, Bundle>();
	private static HttpServer s_pictures = null;
	private static int s_lastId = 0;

	/** Records that this device followed an app-link ad of the app; the arguments hold the link's target_url. */
	public static synchronized void clickAppLinkAd(String appId, Bundle arguments)
	{
		s_appLinks.put(appId, arguments);
	}

	/** The app's deferred link for this device, given once; null when there is none. */
	public static synchronized Bundle takeDeferredAppLink(String appId)
	{
		return s_appLinks.remove(appId);
	}

	static synchronized GraphResponse answer(AccessToken token, HttpMethod method, String path, JSONObject parameters) throws JSONException
	{
		if (token == null)
		{
			return error("An active access token must be used to query information about the current user.");
		}
		String[] parts = path.replaceFirst("^/", "").split("/");
		String id = "me".equals(parts[0]) ? PLAYER : parts[0];
		String edge = parts.length > 1 ? parts[1] : "";
		JSONObject user = users().optJSONObject(id);
		if (edge.equals("scores"))
		{
			return scores(method, user, parameters);
		}
		if (user == null)
		{
			return error("Object with ID '" + id + "' does not exist.");
		}
		if (edge.isEmpty())
		{
			return ok(fields(user, parameters));
		}
		if (edge.equals("friends"))
		{
			JSONArray friends = user.getJSONArray("friends");
			JSONArray data = new JSONArray();
			for (int i = 0; i < friends.length(); ++i)
			{
				data.put(fields(users().getJSONObject(friends.getString(i)), parameters));
			}
			return ok(new JSONObject().put("data", data));
		}
		if (edge.equals("picture"))
		{
			int size = "large".equals(parameters.optString("type")) ? 200 : "normal".equals(parameters.optString("type")) ? 100 : 50;
			int width = parameters.optInt("width", size);
			int height = parameters.optInt("height", size);
			String url = "http://127.0.0.1:" + pictures().getAddress().getPort() + "/" + id + "/" + width + "x" + height + ".png";
			return ok(new JSONObject().put("data", new JSONObject().put("url", url).put("width", width).put("height", height).put("is_silhouette", false)));
		}
		if (method == HttpMethod.POST)
		{
			if (!user.has(edge))
			{
				user.put(edge, new JSONArray());
			}
			String postId = id + "_" + (++s_lastId);
			user.getJSONArray(edge).put(parameters.put("id", postId).put("from", PLAYER));
			return ok(new JSONObject().put("id", postId));
		}
		return error("Unknown path components: /" + edge);
	}

	private static GraphResponse ok(JSONObject answer)
	{
		return new GraphResponse(answer, null);
	}

	private static GraphResponse error(String message)
	{
		return new GraphResponse(null, new FacebookRequestError(message));
	}

	/** A user's score, or with no user (the path names the app) the scores of the player and friends, highest first. */
	private static GraphResponse scores(HttpMethod method, JSONObject user, JSONObject parameters) throws JSONException
	{
		List<JSONObject> scores = new ArrayList<JSONObject>();
		if (user == null)
		{
			JSONObject player = users().getJSONObject(PLAYER);
			JSONArray friends = player.getJSONArray("friends");
			addScore(scores, player);
			for (int i = 0; i < friends.length(); ++i)
			{
				addScore(scores, users().getJSONObject(friends.getString(i)));
			}
			Collections.sort(scores, new Comparator<JSONObject>()
			{
				@Override
				public int compare(JSONObject a, JSONObject b)
				{
					return b.optInt("score") - a.optInt("score");
				}
			});
		}
		else if (method == HttpMethod.POST)
		{
			user.put("score", parameters.getInt("score"));
			return ok(new JSONObject().put("success", true));
		}
		else if (method == HttpMethod.DELETE)
		{
			user.remove("score");
			return ok(new JSONObject().put("success", true));
		}
		else
		{
			addScore(scores, user);
		}
		return ok(new JSONObject().put("data", new JSONArray(scores)));
	}

	private static void addScore(List<JSONObject> scores, JSONObject user) throws JSONException
	{
		if (user.has("score"))
		{
			JSONObject who = new JSONObject().put("id", user.getString("id")).put("name", user.getString("name"));
			scores.add(new JSONObject().put("user", who).put("score", user.getInt("score")));
		}
	}

	/** The asked fields that the user has, or the id and name when none are asked. */
	private static JSONObject fields(JSONObject user, JSONObject parameters) throws JSONException
	{
		JSONObject answer = new JSONObject();
		for (String field : parameters.optString("fields", "id,name").split(","))
		{
			if (user.has(field))
			{
				answer.put(field, user.get(field));
			}
		}
		return answer;
	}

	private static JSONObject users() throws JSONException
	{
		if (s_users == null)
		{
			s_users = new JSONObject();
			user("100001", "Ann", "Lee", "female", "07/14/1990", "100002", "100003");
			user("100002", "Ben", "Kim", "male", "1988", "100001");
			user("100003", "Cy", "Doe", "male", "03/02", "100001");
			s_users.getJSONObject("100002").put("score", 3000);
			s_users.getJSONObject("100003").put("score", 800);
		}
		return s_users;
	}

	private static void user(String id, String firstName, String lastName, String gender, String birthday, String... friends) throws JSONException
	{
		JSONArray friendIds = new JSONArray();
		for (String friend : friends)
		{
			friendIds.put(friend);
		}
		s_users.put(id, new JSONObject().put("id", id).put("name", firstName + " " + lastName).put("first_name", firstName).put("last_name", lastName)
			.put("gender", gender).put("birthday", birthday).put("token_for_business", "tfb" + id).put("friends", friendIds));
	}

	/** Serves /<id>/<width>x<height>.png: the user's picture, one colour. */
	private static HttpServer pictures()
	{
		if (s_pictures == null)
		{
			try
			{
				s_pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			}
			catch (IOException exception)
			{
				throw new FacebookException(exception.getMessage());
			}
			s_pictures.createContext("/", new HttpHandler()
			{
				@Override
				public void handle(HttpExchange exchange) throws IOException
				{
					String[] parts = exchange.getRequestURI().getPath().split("[/x.]");
					Bitmap picture = Bitmap.createBitmap(Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), Bitmap.Config.ARGB_8888);
					picture.eraseColor(Color.HSVToColor(new float[] { Math.abs(parts[1].hashCode()) % 360, 0.6f, 0.8f }));
					ByteArrayOutputStream png = new ByteArrayOutputStream();
					picture.compress(Bitmap.CompressFormat.PNG, 100, png);
					exchange.sendResponseHeaders(200, png.size());
					exchange.getResponseBody().write(png.toByteArray());
					exchange.close();
				}
			});
			s_pictures.start();
		}
		return s_pictures;
	}
}
