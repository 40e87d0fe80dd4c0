/* Stand-in for the gift-coupon and scratch-card top-up servers (billing services that can't be had
 * here): an HTTP server on this machine, where the manifest's settings vn.calridor.util.coupon.server
 * and vn.calridor.util.scratch.server point. It logs each request (path and form) under the tag
 * "topup" and, as a billing stand-in answers unpaid, takes no coupon or card: every one is answered
 * with result 5 (unknown or already used) and no value. */
package vn.calridor.server;

import android.util.Log;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public class TopUpServer
{
	public static final int PORT = 47811;

	public static HttpServer start() throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", exchange -> {
			Log.i("topup", exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			byte[] answer = "{\"code\":5,\"value\":0,\"message\":\"not accepted\"}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		return server;
	}
}
