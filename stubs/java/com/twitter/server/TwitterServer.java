/* Stand-in for Twitter's service (OAuth 1.0a sign-in with a PIN, and status updates), which these
 * machines cannot reach. start() listens on 127.0.0.1 and points twitter4j at it through twitter4j's
 * own configuration (its system properties), so it must run before twitter4j is first used in the
 * process. Tokens and statuses live in memory while the process lives: a request token is traded,
 * with the PIN that its sign-in page shows, for an access token, and a status update needs an access
 * token issued here. Signatures are not checked. Each status posted is written to the device log
 * under the tag "Twitter". start() also answers, over HTTPS on 127.0.0.1 port 443, the fixed endpoints
 * of api.twitter.com that the hosts file sends there (QcTwitter's: oauth/*, 1/statuses/update.json and
 * 1/statuses/user_timeline.json), with the key and certificate of the javax.net.ssl.keyStore that the
 * build makes. A request token given a callback gets a sign-in page that leads to that callback with
 * the token and its PIN as oauth_verifier; user_timeline.json answers the signed-in user's id and name
 * as an array of one status. */
package com.twitter.server;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.SSLContext;

public final class TwitterServer
{
	private static String s_base = null;
	private static final SecureRandom s_random = new SecureRandom();
	/** request token -> PIN */
	private static final Map<String, String> s_requests = new HashMap<String, String>();
	/** request token -> callback URL (none or "oob" for a PIN) */
	private static final Map<String, String> s_callbacks = new HashMap<String, String>();
	/** access token -> user id */
	private static final Map<String, Long> s_users = new HashMap<String, Long>();
	private static long s_lastId = 1000;

	/** Starts the service once per process and answers its base URL. */
	public static synchronized String start() throws IOException
	{
		if (s_base == null)
		{
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", TwitterServer::handle);
			server.start();
			s_base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			System.setProperty("twitter4j.oauth.requestTokenURL", s_base + "oauth/request_token");
			System.setProperty("twitter4j.oauth.authorizationURL", s_base + "oauth/authorize");
			System.setProperty("twitter4j.oauth.accessTokenURL", s_base + "oauth/access_token");
			System.setProperty("twitter4j.restBaseURL", s_base + "1.1/");
			HttpsServer secure = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
			try
			{
				secure.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
			}
			catch (NoSuchAlgorithmException e)
			{
				throw new IOException(e);
			}
			secure.createContext("/", TwitterServer::handle);
			secure.start();
		}
		return s_base;
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		Map<String, String> oauth = parse(exchange.getRequestHeaders().getFirst("Authorization"), ",\\s*");
		Map<String, String> form = parse(new String(read(exchange.getRequestBody()), "UTF-8"), "&");
		if (form.containsKey("oauth_verifier"))
			oauth.put("oauth_verifier", form.get("oauth_verifier"));
		int status = 200;
		String body;
		if (path.equals("/oauth/request_token") && oauth.containsKey("oauth_consumer_key"))
		{
			String token = secret();
			s_requests.put(token, String.format(Locale.US, "%07d", s_random.nextInt(10000000)));
			s_callbacks.put(token, oauth.get("oauth_callback"));
			body = "oauth_token=" + token + "&oauth_token_secret=" + secret() + "&oauth_callback_confirmed=true";
		}
		else if (path.equals("/oauth/authorize") && s_requests.containsKey(parse(exchange.getRequestURI().getRawQuery(), "&").get("oauth_token")))
		{
			String token = parse(exchange.getRequestURI().getRawQuery(), "&").get("oauth_token");
			String pin = s_requests.get(token);
			String callback = s_callbacks.get(token);
			if (callback == null || callback.equals("oob"))
				body = "<html><body><p>Signed in. Enter this PIN in the app:</p><div id=\"oauth_pin\"><code>" + pin + "</code></div></body></html>";
			else
				body = "<html><body><a href=\"" + callback + "?oauth_token=" + token + "&oauth_verifier=" + pin + "\">Sign in</a></body></html>";
		}
		else if (path.equals("/oauth/access_token") && oauth.get("oauth_verifier") != null && oauth.get("oauth_verifier").equals(s_requests.get(oauth.get("oauth_token"))))
		{
			s_requests.remove(oauth.get("oauth_token"));
			s_callbacks.remove(oauth.get("oauth_token"));
			long user = ++s_lastId;
			String token = user + "-" + secret();
			s_users.put(token, user);
			body = "oauth_token=" + token + "&oauth_token_secret=" + secret() + "&user_id=" + user + "&screen_name=player" + user;
		}
		else if (path.matches("/1(\\.1)?/statuses/update\\.json") && s_users.containsKey(oauth.get("oauth_token")))
		{
			String text = form.get("status");
			long user = s_users.get(oauth.get("oauth_token"));
			Log.i("Twitter", "player" + user + ": " + text);
			body = status(++s_lastId, text, user);
		}
		else if (path.matches("/1(\\.1)?/statuses/user_timeline\\.json") && s_users.containsKey(oauth.get("oauth_token")))
		{
			long user = s_users.get(oauth.get("oauth_token"));
			body = "[" + status(user, null, user) + "]";
		}
		else
		{
			status = 401;
			body = "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}";
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String status(long id, String text, long user) throws IOException
	{
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String now = format.format(new Date());
		try
		{
			JSONObject author = new JSONObject().put("id", user).put("screen_name", "player" + user).put("name", "player" + user).put("created_at", now);
			return new JSONObject().put("id", id).put("text", text).put("created_at", now).put("user", author).toString();
		}
		catch (JSONException e)
		{
			throw new IOException(e);
		}
	}

	/** The name=value pairs of a query, a form or an OAuth header, decoded. */
	private static Map<String, String> parse(String text, String separator) throws IOException
	{
		Map<String, String> values = new HashMap<String, String>();
		if (text != null)
			for (String pair : text.replaceFirst("^OAuth ", "").split(separator))
			{
				int equals = pair.indexOf('=');
				if (equals > 0)
					values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1).replaceAll("^\"|\"$", ""), "UTF-8"));
			}
		return values;
	}

	private static byte[] read(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; )
			bytes.write(buffer, 0, n);
		return bytes.toByteArray();
	}

	private static String secret()
	{
		return Long.toHexString(s_random.nextLong() & Long.MAX_VALUE);
	}
}
