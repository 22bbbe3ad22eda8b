/*
 * Base thread class that gives subclasses blocking HTTP POST and GET helpers against one stored
 * URL. A subclass sets the URL with setUrl and then calls executePost or executeGet from its own
 * run method. Each call builds a fresh DefaultHttpClient with 20-second timeouts and redirects
 * turned off. The response body comes back as a string only on HTTP 200; otherwise the result is
 * null, and network or protocol errors propagate to the caller.
 */
package com.seldaria.android.gostart;

import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class AbstractThread extends Thread {
	/**
	 * Milliseconds, applied both to establishing the connection and to waiting for data on the
	 * socket.
	 */
	private final int TIMEOUT = 20000;

	private String mUrl;
	protected void setUrl(String url) {
		this.mUrl = url;
	}
	protected String getUrl() {
		return mUrl;
	}
	
	/**
	 * Returns null without any network access when the URL is empty, and null for any status other
	 * than 200. Because redirects are disabled, a 3xx reply also yields null.
	 */
	protected String executePost(List<BasicNameValuePair> nameValues) throws ClientProtocolException, IOException {
		String ret = null;
		if (StringUtils.isEmpty(getUrl())) {
			return ret;
		}
		
		HttpPost request = new HttpPost(getUrl());
		// Pairs are form-encoded as UTF-8, so a pair ("content", "hi there") is sent as
		// content=hi+there.
		request.setEntity(new UrlEncodedFormEntity(nameValues, HTTP.UTF_8));
		
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpClientParams.setRedirecting(params, false);

		Log.d("AbstractThread.executePost", "url=" + getUrl());
		DefaultHttpClient httpclient = new DefaultHttpClient(params);
		HttpResponse response = httpclient.execute(request);
		final int statusCode = response.getStatusLine().getStatusCode(); 
		Log.d("AbstractThread.executePost", "statusCode=" + statusCode);
		if (statusCode == HttpStatus.SC_OK) {
			// No charset is given here, so EntityUtils uses the charset from the response's
			// content type, falling back to the library default, unlike executeGet, which defaults
			// to UTF-8.
			ret = EntityUtils.toString(response.getEntity());
		}
		// Each call owns its client, so shutting down its connection manager releases the
		// connection; nothing is reused between calls.
		httpclient.getConnectionManager().shutdown();

		return ret;
	}
	
	/**
	 * Same contract as executePost, but a plain GET with no body, and the body is decoded as UTF-8
	 * when the response names no charset.
	 */
	protected String executeGet() throws ClientProtocolException, IOException {
		String ret = null;
		if (StringUtils.isEmpty(getUrl())) {
			return ret;
		}

		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpClientParams.setRedirecting(params, false);

		Log.d("AbstractThread.executeGet", "url=" + getUrl());
		DefaultHttpClient httpclient = new DefaultHttpClient(params);
		HttpGet request = new HttpGet(getUrl());

		HttpResponse response = httpclient.execute(request);
		final int statusCode = response.getStatusLine().getStatusCode();
		Log.d("AbstractThread.executeGet", "statusCode=" + statusCode);
		if (statusCode == HttpStatus.SC_OK) {
			ret = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		}
		httpclient.getConnectionManager().shutdown();

		return ret;
	}

}
