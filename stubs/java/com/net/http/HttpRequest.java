package com.net.http;

import com.net.http.response.ResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the outside HTTP library (com.net.http, not served): one request, run on its own
 * thread over HttpURLConnection. GET (method 0) sends the params in the query string; POST
 * (method 1) sends the JSON body with the content type set, or else the params form-encoded; with
 * the content type application/octet-stream it uploads: the files that params name by an absolute
 * path are the body (one that cannot be read fails the request), the other params go in the query
 * string. A reply with status 400 or more, a body shorter than
 * the announced length, a timeout or any I/O error goes to requestDidFailWithError.
 * start() hands the body to the ResponseHandler; startDownload(resume) writes it to the download
 * path instead, appended when resume is set and the server answers the Range header with 206.
 */
public class HttpRequest {
	public interface Listener {
		void requestDidStartLoad(HttpRequest request);

		void requestDidFinishLoad(HttpRequest request);

		void requestDidFailWithError(HttpRequest request, Throwable error);

		void requestResponseDataSize(HttpRequest request, int size, int expectedSize);

		void requestFileDownloadDidFinish(HttpRequest request);

		void requestDidCancelLoad(HttpRequest request);
	}

	public final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
	private final Listener mListener;
	private String mUrl;
	private int mTimeout = 30;
	private int mHttpMethod;
	private String mJsonBody;
	private String mContentType;
	private ResponseHandler mResponseHandler;
	private long mPackagePointer;
	private String mDownloadPath;
	private boolean mIsDownload;

	public HttpRequest(String url, Listener listener) {
		mUrl = url;
		mListener = listener;
	}

	/** Connect and read timeout, in seconds. */
	public void setTimeout(int seconds) {
		mTimeout = seconds;
	}

	public void setHttpMethod(int method) {
		mHttpMethod = method;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setJsonBody(String json) {
		mJsonBody = json;
	}

	public void setContentType(String contentType) {
		mContentType = contentType;
	}

	public void addHeader(String key, String value) {
		mHeaders.put(key, value);
	}

	public void setResponseHandler(ResponseHandler handler) {
		mResponseHandler = handler;
	}

	public ResponseHandler getResponseHandler() {
		return mResponseHandler;
	}

	/** True for a download, whose end is told through requestFileDownloadDidFinish. */
	public boolean isUpdateRequest() {
		return mIsDownload;
	}

	/** The caller's package object, kept with the request. */
	public void setPackagePointer(long pointer) {
		mPackagePointer = pointer;
	}

	public void setDownloadPath(String path) {
		mDownloadPath = path;
	}

	public void start() {
		run(false);
	}

	public void startDownload(boolean resume) {
		mIsDownload = true;
		run(resume);
	}

	private void run(final boolean resume) {
		new Thread(new Runnable() {
			public void run() {
				load(resume);
			}
		}, "HttpRequest").start();
	}

	private void load(boolean resume) {
		mListener.requestDidStartLoad(this);
		HttpURLConnection conn = null;
		try {
			boolean post = mHttpMethod == 1;
			boolean upload = post && "application/octet-stream".equals(mContentType);
			ByteArrayOutputStream files = new ByteArrayOutputStream();
			Map<String, String> fields = new LinkedHashMap<String, String>(params);
			for (Map.Entry<String, String> param : params.entrySet()) {
				File file = new File(param.getValue());
				if (upload && file.isAbsolute()) {
					files.write(Files.readAllBytes(file.toPath()));
					fields.remove(param.getKey());
				}
			}
			String query = encode(fields);
			String url = mUrl;
			if ((!post || upload) && query.length() > 0)
				url += (url.indexOf('?') < 0 ? "?" : "&") + query;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(mTimeout * 1000);
			conn.setReadTimeout(mTimeout * 1000);
			conn.setRequestMethod(post ? "POST" : "GET");
			for (Map.Entry<String, String> header : mHeaders.entrySet())
				conn.setRequestProperty(header.getKey(), header.getValue());
			if (post) {
				byte[] body;
				if (upload) {
					body = files.toByteArray();
					conn.setRequestProperty("Content-Type", mContentType);
				} else if (mJsonBody != null) {
					body = mJsonBody.getBytes(StandardCharsets.UTF_8);
					if (mContentType != null)
						conn.setRequestProperty("Content-Type", mContentType);
				} else {
					body = query.getBytes(StandardCharsets.UTF_8);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				}
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = conn.getResponseCode();
			if (status >= 400)
				throw new IOException("HTTP " + status + " " + conn.getResponseMessage());
			InputStream in = conn.getInputStream();
			if (mIsDownload) {
				OutputStream file = new FileOutputStream(mDownloadPath,
						resume && status == HttpURLConnection.HTTP_PARTIAL);
				int expected = conn.getContentLength();
				int size = 0;
				byte[] buffer = new byte[8192];
				int count;
				try {
					while ((count = in.read(buffer)) != -1) {
						file.write(buffer, 0, count);
						size += count;
						mListener.requestResponseDataSize(this, size, expected);
					}
				} finally {
					file.close();
					in.close();
				}
				checkLength(size, expected);
				mListener.requestFileDownloadDidFinish(this);
			} else {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1)
					body.write(buffer, 0, count);
				in.close();
				checkLength(body.size(), conn.getContentLength());
				mResponseHandler.handleResponse(body.toByteArray());
				mListener.requestDidFinishLoad(this);
			}
		} catch (IOException e) {
			mListener.requestDidFailWithError(this, e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static void checkLength(int size, int expected) throws IOException {
		if (expected >= 0 && size < expected)
			throw new IOException("reply cut short: " + size + " of " + expected + " bytes");
	}

	private static String encode(Map<String, String> map) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : map.entrySet()) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
