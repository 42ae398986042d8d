/*
 * Performs HTTP GET requests with Apache HttpClient and returns the response bodies as strings.
 * doGetWithResponse builds the URI from the host, the port, the path prefixed with Utils.PATH_NAME
 * and optional query pairs. It asks for gzip, executes the request and hands the response to
 * getResponseBody. getResponseBody checks Content-Encoding and lets _getResponseBody decompress if
 * needed and read the lines. Failures are logged or swallowed and come back as null or empty
 * results, not exceptions.
 */
package com.telletro.apps.flightflash;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class GetMethods {

	public static String doGetWithResponse(String host, 
			int port, 
			String path, 
			DefaultHttpClient httpClient, 
			ArrayList<String> names, 
			ArrayList<String> values) {
		String ret = null;
		try {
			URI uri = URIUtils.createURI("http", host, port, Utils.PATH_NAME + path, null, null);
			// names and values are paired by index, so values needs at least as many entries as
			// names. For example, names [city] with values [X] gives the query city=X, encoded as
			// UTF-8.
			if (names != null && names.size() > 0) {
				List<NameValuePair> nameValuePairs;
				nameValuePairs = new ArrayList<NameValuePair>(names.size());
				for (int i = 0; i < names.size(); i++) {
					nameValuePairs.add(new BasicNameValuePair(names.get(i), 
							values.get(i)));
				}
				uri = URIUtils.createURI("http",
						host,
						port,
						Utils.PATH_NAME + path,
						URLEncodedUtils.format(nameValuePairs, "UTF-8"),
						null);
			}

			HttpUriRequest getMethod = new HttpGet(uri);
			getMethod.addHeader("Accept-Encoding", "gzip");
			HttpResponse response = httpClient.execute(getMethod);
			if (response != null) {
				ret = getResponseBody(response);
			}
		}
		catch (Exception e) {
			if (e != null)
				e.printStackTrace();
		}
		return ret;
	}

	public static String getResponseBody(HttpResponse response) {
		String response_text = null;
		HttpEntity entity = null;
		try {
			entity = response.getEntity();
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
			boolean isgzip = false;
			// gzip is detected from the first Content-Encoding header only, ignoring case.
			if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
				isgzip = true;
			}
			response_text = _getResponseBody(entity, isgzip);
		} 
		catch (Exception e) {
			if (entity != null) {
				try {
					entity.consumeContent();
				} 
				catch (Exception e1) {
				}
			}
		}               

		return response_text;
	}    


	private static String _getResponseBody(HttpEntity entity, boolean isgzip) {
		BufferedReader rd = null;
		try {
			if (isgzip) {
				rd = new BufferedReader(
						new InputStreamReader(
								new GZIPInputStream(entity.getContent())));
			}
			else {
				// InputStreamReader without a charset decodes with the platform default.
				rd = new BufferedReader(new InputStreamReader(entity.getContent()));
			}
			String ln;
			StringBuilder body = new StringBuilder();
			// readLine strips line terminators and the lines are joined without them, so a
			// multi-line body comes back with its line breaks removed.
			while ((ln = rd.readLine()) != null) {
				body.append(ln);
			}
			rd.close();
			// Nulling the reader keeps the finally block from closing it a second time.
			rd = null;
			return body.toString();
		} 
		catch (IllegalStateException e) {
			e.printStackTrace();
		} 
		catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (rd != null) {
				try {
					rd.close();
				} 
				catch (IOException e) {
				}
			}
		}

		// Read errors give an empty string, which doGetWithResponse passes through, unlike its
		// null for request failures.
		return "";
	}
}
