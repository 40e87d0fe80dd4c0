/*
 * Runs HttpConnection against a local MockWebServer. Each test builds a connection from a shared
 * OkHttpClient and a URL, sets headers, a body or an output file, then calls execute and reads the
 * response through the getters. execute takes a method, an error domain and three codes. It
 * returns null on success, or else a PlatformError in that domain whose code is one of the three
 * numbers, chosen by the kind of failure. The tests expect 3 for a timeout, a refused connection
 * or an unwritable output file, 2 for an unknown host while a network is present, and 1 when no
 * network is connected.
 */
package com.eltanix.bf_http;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.alvador.ninjump.TestHost;
import com.eltanix.bf_core.error.PlatformError;

import java.io.File;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs each request as the engine does: a connection on the engine's client, then execute. */
@RunWith(RobolectricTestRunner.class)
public class HttpConnectionTest extends TestHost
{
	/**
	 * MockWebServer logs every request at INFO through java.util.logging, and raising the level to
	 * WARNING keeps the test output quiet. The logger is held in a static field because
	 * java.util.logging keeps only weak references to loggers, and a collected logger would lose
	 * the level.
	 */
	private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());
	static { SERVER_LOG.setLevel(Level.WARNING); }

	/**
	 * Both rules run around each test, so every test gets a fresh server with an empty response
	 * queue and an empty temporary folder.
	 */
	@Rule public MockWebServer server = new MockWebServer();
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	private final OkHttpClient client = new OkHttpClient();

	private HttpConnection connect(String path)
	{
		// The path is resolved against the server's own host and port, so a query string such as
		// ?top=3 is sent as written.
		return new HttpConnection(client, server.url(path).toString());
	}

	@Test
	public void getSendsHeadersAndReadsTheResponse() throws Exception
	{
		// Two values for one header are sent, so getResponseHeaderValues must return both in
		// order.
		server.enqueue(new MockResponse().setResponseCode(201).addHeader("X-Level", "1").addHeader("X-Level", "2").setBody("hello"));
		HttpConnection connection = connect("/scores?top=3");
		connection.addHeader("Authorization", "token");
		assertNull(connection.execute("GET", "http", 1, 2, 3));
		assertEquals(201, connection.getResponseCode());
		assertTrue(Arrays.asList(connection.getResponseHeaderNames()).contains("X-Level"));
		assertArrayEquals(new String[] { "1", "2" }, connection.getResponseHeaderValues("X-Level"));
		assertEquals("hello", new String(connection.getResponseData(), UTF_8));

		RecordedRequest request = server.takeRequest();
		assertEquals("GET /scores?top=3 HTTP/1.1", request.getRequestLine());
		assertEquals("token", request.getHeader("Authorization"));
		// Cache-Control: no-cache is expected on the request even though the test only added
		// Authorization.
		assertEquals("no-cache", request.getHeader("Cache-Control"));
	}

	@Test
	public void postSendsTheBodyFromMemoryOrFileOrAnEmptyOne() throws Exception
	{
		File body = folder.newFile();
		Files.write(body.toPath(), "from file".getBytes(UTF_8));
		// One empty response is queued per request. The server answers in queue order, so the
		// three takeRequest calls below match the memory, file and bare /c connections in turn.
		for (int i = 0; i < 3; ++i)
			server.enqueue(new MockResponse());
		HttpConnection memory = connect("/a");
		memory.setBody("score=10".getBytes(UTF_8));
		HttpConnection file = connect("/b");
		file.setBodyFilePath(body.getPath());
		for (HttpConnection connection : new HttpConnection[] { memory, file, connect("/c") })
			assertNull(connection.execute("POST", "http", 1, 2, 3));

		assertEquals("score=10", server.takeRequest().getBody().readUtf8());
		assertEquals("from file", server.takeRequest().getBody().readUtf8());
		RecordedRequest empty = server.takeRequest();
		assertEquals("POST", empty.getMethod());
		// A POST without any body still goes out as POST, with zero bytes.
		assertEquals(0, empty.getBodySize());
	}

	@Test
	public void responseIsSavedToTheFile() throws Exception
	{
		server.enqueue(new MockResponse().setBody("level data"));
		// The second response is for the download into a directory that does not exist, so its
		// body is never saved and execute fails with code 3.
		server.enqueue(new MockResponse().setBody("lost"));
		File out = new File(folder.getRoot(), "level.bin");
		HttpConnection connection = connect("/level");
		connection.setResponseBodyFile(out.getPath());
		assertNull(connection.execute("GET", "http", 1, 2, 3));
		assertEquals("level data", new String(Files.readAllBytes(out.toPath()), UTF_8));
		// When a response file is set, the body goes only to the file and getResponseData is
		// empty. The folder listing shows no temporary file left beside it.
		assertEquals(0, connection.getResponseData().length);
		assertArrayEquals(new String[] { "level.bin" }, folder.getRoot().list());

		connection = connect("/level");
		connection.setResponseBodyFile(new File(folder.getRoot(), "missing/level.bin").getPath());
		PlatformError error = connection.execute("GET", "http", 1, 2, 3);
		assertEquals("http", error.getDomain());
		assertEquals(3, error.getCode());
	}

	@Test
	public void failingRequestsAreReported() throws Exception
	{
		server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
		HttpConnection connection = connect("/slow");
		// The server never answers, so a one-second timeout ends the request, and the error
		// message begins with the SocketTimeoutException text.
		connection.setTimeoutSec(1);
		PlatformError error = connection.execute("GET", "http", 1, 2, 3);
		assertEquals(3, error.getCode());
		assertTrue(error.getMessage(), error.getMessage().startsWith("java.net.SocketTimeoutException"));

		MockWebServer closed = new MockWebServer();
		String url = closed.url("/").toString();
		// Shutting the server down after taking its URL leaves a port with nothing listening on
		// it.
		closed.shutdown();
		assertEquals(3, new HttpConnection(client, url).execute("GET", "http", 1, 2, 3).getCode());

		// A resolver that always throws UnknownHostException makes the host unreachable without
		// touching the network.
		OkHttpClient noDns = client.newBuilder().dns(host -> { throw new UnknownHostException(host); }).build();
		assertEquals(2, new HttpConnection(noDns, "http://scores.example/").execute("GET", "http", 1, 2, 3).getCode());

		ConnectivityManager manager = (ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With both mobile and Wi-Fi network info removed, no network is connected, and the same
		// DNS failure is reported as code 1 instead of 2.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		assertEquals(1, new HttpConnection(noDns, "http://scores.example/").execute("GET", "http", 1, 2, 3).getCode());
	}
}
