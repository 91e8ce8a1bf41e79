/*
 * Wraps one Apache HTTP client that sends GET requests with the platform user agent and asks for
 * gzip. It returns the body as a text reader and unzips the body when the response says it is
 * gzip-encoded. Redirects follow the default rules, and each target URI is logged. After destroy
 * shuts down the connection manager and drops the client, get can no longer be used.
 */
package com.renrelin.voicewikilib.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

public class HttpClientHelper {
	private final static boolean  USE_APACHE_HTTP = true;
	private DefaultHttpClient  mHttpClient = null;
	private String mUserAgentString = null;
	
	public HttpClientHelper() {
		init();
	}
	
	private void init() {
		mHttpClient = new DefaultHttpClient();
		mHttpClient.setRedirectHandler(new MyRedirectHandlerWrapper());
		mUserAgentString = System.getProperty("http.agent");
	}
	
	public void destroy() {
		mHttpClient.getConnectionManager().shutdown();
		mHttpClient.setRedirectHandler(null);
		mHttpClient = null;
	}

	public BufferedReader get(String urlStr) throws ClientProtocolException, IOException {
		HttpGet  get = new HttpGet(urlStr);
		get.setHeader("User-Agent", mUserAgentString);
		get.setHeader("Accept-Encoding", "gzip");
		HttpResponse resp = mHttpClient.execute(get);

		// The body stream is wrapped, not read, here; it is read through the returned reader, and
		// closing that reader closes this stream.
		InputStream istream = resp.getEntity().getContent();
		Header encode = resp.getFirstHeader("Content-Encoding");
		// Used only for logging; the value is negative when the server sends no length.
		long totalLen = resp.getEntity().getContentLength();
		MyLogger.d("HttpClientHelper Len: ", String.valueOf(totalLen));
		if(encode != null && encode.getValue().equalsIgnoreCase("gzip")) {
			istream = new GZIPInputStream(istream);
		}
		// No charset is given, so bytes are decoded with the platform default charset; the reader
		// buffers 4096 chars.
		return new BufferedReader(new InputStreamReader(istream), 4096);
	}

	private class MyRedirectHandlerWrapper extends DefaultRedirectHandler {

		@Override
		public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
			// Only adds logging of the location the default handler resolves; the redirect
			// behaviour itself is unchanged.
			URI uri = super.getLocationURI(response, context);
			MyLogger.d("in RedirectHandler: " + uri.toString());
			return uri;
		}

		@Override
		public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
			return super.isRedirectRequested(response, context);
		}
	}

}
