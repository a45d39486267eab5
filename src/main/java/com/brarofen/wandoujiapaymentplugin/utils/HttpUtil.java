/*
 * Builds a URL-encoded parameter string and sends it through one shared request routine. GET
 * appends the parameters to the URL, while POST writes them as a form body. Timeouts are 15
 * seconds, and the connection is always closed afterwards.
 */
package com.brarofen.wandoujiapaymentplugin.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * Plain HTTP requests of the plugin: the parameters go form-encoded in the body (post) or the
 * query (get), headers are optional. Returns the reply body, or null when the server answers
 * anything but 200.
 */
public class HttpUtil {

	private static final int TIMEOUT = 15000;

	public static String get(String url, Map<String, String> params, Map<String, String> headers)
			throws IOException {
		String query = encode(params);
		if (query.length() > 0) {
			url += (url.indexOf('?') > -1 ? "&" : "?") + query;
		}
		return request(url, "GET", null, headers);
	}

	public static String post(String url, Map<String, String> params, Map<String, String> headers)
			throws IOException {
		// encode never returns null, so a POST always has a body. With no parameters an empty form
		// body is sent.
		return request(url, "POST", encode(params), headers);
	}

	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		// A null map gives "". A null key or value is encoded as the text "null", and pairs follow
		// the map's iteration order.
		if (params != null) {
			Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> e = iter.next();
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static String request(String url, String method, String body,
			Map<String, String> headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method);
			if (headers != null) {
				for (Map.Entry<String, String> e : headers.entrySet()) {
					conn.setRequestProperty(e.getKey(), e.getValue());
				}
			}
			if (body != null) {
				conn.setDoOutput(true);
				// Set after the caller's headers, so a POST always goes out as a form even if
				// headers contained a Content-Type.
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}
			// Any status other than 200, including other 2xx codes, returns null without reading
			// the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			// Reads until end of stream and decodes the collected bytes as UTF-8 in one step, so a
			// multibyte character split across reads stays whole.
			while ((len = is.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			is.close();
			return out.toString("UTF-8");
		} finally {
			// Runs after a return, a null result or an exception alike.
			conn.disconnect();
		}
	}
}
