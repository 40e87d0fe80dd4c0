/*
 * Wraps a single OkHttp request. The caller sets it up through the constructor, addHeader and the
 * body and timeout setters, then calls execute, which sends it synchronously and turns failures
 * into PlatformError values using the caller's error codes. The response getters read the Response
 * stored by execute, so call them only after execute has obtained one, because m_response is null
 * until then. When a destination file is set, execute streams the body into a temp file next to it
 * and renames that into place, and getResponseData then returns an empty array.
 */
package com.eltanix.bf_http;

import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.information.Information;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

class HttpConnection
{
	private RequestBody m_body = null;
	private String m_destination_file;
	private OkHttpClient m_client = null;
	private Request.Builder m_request_builder = null;
	private Response m_response;
	
	public HttpConnection(OkHttpClient client, String url) throws IllegalArgumentException
	{
		m_client = client;
		m_request_builder = new Request.Builder().url(url);
	}
	
	public void addHeader(String name, String value)
	{
		m_request_builder.addHeader(name, value);
	}
	
	/**
	 * Returns null on success. A non-2xx status still counts as success here, so check
	 * getResponseCode. Only an IOException from sending or from writing the file produces an
	 * error.
	 */
	public PlatformError execute(String operation, String context, int network_error, int hostname_error, int generic_error)
	{
		PlatformError result = null;
		
		// OkHttp's Request.Builder.method rejects a null body for POST, so a POST without a body
		// gets an empty one.
		if (operation.equals("POST") && m_body == null)
		{
			try
			{
				setBody(new byte[0]);
			}
			catch (IOException e)
			{
				return new PlatformError(context, e.toString(), generic_error);
			}
		}
		
		m_request_builder.method(operation, m_body);
		// Forces a network fetch and skips any cached response.
		m_request_builder.cacheControl(CacheControl.FORCE_NETWORK);
		
		try
		{
			m_response = m_client.newCall(m_request_builder.build()).execute();
		}
		catch (IOException e)
		{
			// Connectivity is checked first, so a lookup failure while offline is reported as
			// network_error rather than hostname_error.
			if (Information.isConnectedToNetwork() != true)
			{
				return new PlatformError(context, e.toString(), network_error);
			}
			else if (e instanceof UnknownHostException)
			{
				return new PlatformError(context, e.toString(), hostname_error);
			}
			
			return new PlatformError(context, e.toString(), generic_error);
		}
		
		try
		{
			if (m_destination_file != null)
			{
				WriteResponseToFile();
			}
		}
		catch (IOException e)
		{
			result = new PlatformError(context, e.toString(), generic_error);
		}
		
		return result;
	}
	
	public int getResponseCode()
	{
		return m_response.code();
	}
	
	public byte[] getResponseData() throws IOException
	{
		// The body was already consumed and closed while writing the file, so there is nothing
		// left to read.
		if (m_destination_file != null)
		{
			return new byte[0];
		}
		
		return m_response.body().bytes();
	}
	
	public String[] getResponseHeaderNames()
	{
		Set<String> headers_names = m_response.headers().names();
		String[] result = null;
		
		if (headers_names != null)
		{
			result = headers_names.toArray(new String[headers_names.size()]);
		}
		
		return result;
	}
	
	public String[] getResponseHeaderValues(String key)
	{
		List<String> headers_values = m_response.headers(key);
		String[] result = null;
		
		if (headers_values != null)
		{
			result = headers_values.toArray(new String[headers_values.size()]);
		}
		
		return result;
	}
	
	public void setBody(byte[] data) throws IOException, IllegalAccessError
	{
		m_body = RequestBody.create(null, data);
	}
	
	public void setBodyFilePath(String path)
	{
		m_body = RequestBody.create(null, new File(path));
	}
	
	public void setResponseBodyFile(String path)
	{
		m_destination_file = path;
	}
	
	/**
	 * Builds a new client with the same connect, write and read timeout. It must run before
	 * execute, which uses m_client.
	 */
	public void setTimeoutSec(int timeout)
	{
		m_client = m_client.newBuilder().connectTimeout(timeout, TimeUnit.SECONDS).writeTimeout(timeout, TimeUnit.SECONDS).readTimeout(timeout, TimeUnit.SECONDS).build();
	}
	
	private void WriteResponseToFile() throws IOException
	{
		File outputFile = new File(m_destination_file);
		// The temp file is created in the target's directory so that renameTo moves it within one
		// directory instead of across locations.
		File tempFile = File.createTempFile(outputFile.getName(), null, outputFile.getParentFile());
		BufferedSink sink = null;
		
		try
		{
			sink = Okio.buffer(Okio.sink(tempFile));
		    sink.writeAll(m_response.body().source());
		    sink.close();

		    if (tempFile.renameTo(outputFile) != true)
		    {
		    	throw new IOException(String.format("Could not rename temp file to '%s' after HTTP download", m_destination_file));
		    }
		}
		finally
		{
			try
			{
				// After a successful rename this finds nothing to delete and the sink is closed
				// already. After a failure it removes the partial file and closes the sink.
				tempFile.delete();
				if (sink != null) sink.close();
			}
			catch (Exception e)
			{
			}

		    // The response body is closed whether the copy succeeded or failed.
		    m_response.body().close();
		}
	}
}
