package com.nd.commplatform.account;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The HTTP side of NetworkEngine. Each request runs on its own thread and gets an id; its outcome
 * reaches the request's NetCallback as messages: 0 status (arg2 0, or the HTTP code when it is not
 * 200), 3 response (the reply is then in the PendingRequest), -1 error (arg2 1, obj the exception),
 * and for file downloads 1 the HTTP status, 4 progress (loaded, total), 2 the percent, and 3 at the
 * end, the saved path then being the reply text.
 */
public class HttpTransport {
	private int lastId = 0;
	private boolean debugMode;
	private final Map<Integer, NetCallback> handlers = new HashMap<Integer, NetCallback>();
	private final Map<Integer, HttpURLConnection> connections = new HashMap<Integer, HttpURLConnection>();
	private final Map<Integer, byte[]> replies = new HashMap<Integer, byte[]>();

	private synchronized int register(NetCallback handler) {
		int id = ++lastId;
		handlers.put(id, handler);
		return id;
	}

	private void post(int id, int what, int arg2, Object obj) {
		NetCallback handler;
		synchronized (this) {
			handler = handlers.get(id);
		}
		if (handler != null) {
			handler.sendMessage(Message.obtain(handler, what, id, arg2, obj));
		}
	}

	private HttpURLConnection open(int id, String url) throws Exception {
		if (debugMode) {
			Log.d("HttpTransport", id + " " + url);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		synchronized (this) {
			connections.put(id, conn);
		}
		return conn;
	}

	private void close(int id) {
		synchronized (this) {
			HttpURLConnection conn = connections.remove(id);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	// Runs one exchange: sends body (POST) when not null, stores the reply in request.
	private void exchange(final int id, final String url, final byte[] body, final PendingRequest request) {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = open(id, url);
					if (body != null) {
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Content-Type", "application/octet-stream");
						OutputStream out = conn.getOutputStream();
						out.write(body);
						out.close();
					}
					int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						post(id, 0, code, null);
						return;
					}
					byte[] data = readAll(conn.getInputStream());
					synchronized (HttpTransport.this) {
						replies.put(id, data);
					}
					request.setData(data);
					post(id, 0, 0, null);
					post(id, 3, data.length, null);
				} catch (Exception e) {
					post(id, -1, 1, e);
				} finally {
					close(id);
				}
			}
		}).start();
	}

	private static String withQuery(String url, HashMap params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		char sep = url.indexOf('?') < 0 ? '?' : '&';
		Iterator it = params.entrySet().iterator();
		try {
			while (it.hasNext()) {
				Map.Entry e = (Map.Entry) it.next();
				sb.append(sep).append(URLEncoder.encode(String.valueOf(e.getKey()), "utf-8"))
						.append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "utf-8"));
				sep = '&';
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	public int sendRequest(String url, PendingRequest request, HashMap params, NetCallback callback,
			Context context) {
		int id = register(callback);
		exchange(id, withQuery(url, params), null, request);
		return id;
	}

	public int sendRequestWithBody(String url, byte[] data, PendingRequest request, HashMap params,
			NetCallback handler, Context context) {
		int id = register(handler);
		exchange(id, withQuery(url, params), data, request);
		return id;
	}

	/** Downloads url into the file named by path, reporting progress. */
	public int sendFileRequest(final String url, final String path, boolean none, HashMap params,
			NetCallback handler, Context context) {
		final int id = register(handler);
		final String target = withQuery(url, params);
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = open(id, target);
					int code = conn.getResponseCode();
					post(id, 0, code == HttpURLConnection.HTTP_OK ? 0 : code, null);
					post(id, 1, code, null);
					if (code != HttpURLConnection.HTTP_OK) {
						return;
					}
					long total = conn.getContentLength();
					long loaded = 0;
					InputStream in = conn.getInputStream();
					new File(path).getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(path);
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						loaded += n;
						post(id, 4, 0, new Long[] { loaded, total });
						if (total > 0) {
							post(id, 2, (int) (loaded * 100 / total), null);
						}
					}
					out.close();
					in.close();
					synchronized (HttpTransport.this) {
						replies.put(id, path.getBytes("utf-8"));
					}
					post(id, 3, 0, null);
				} catch (Exception e) {
					post(id, -1, 1, e);
				} finally {
					close(id);
				}
			}
		}).start();
		return id;
	}

	public synchronized String getResponseText(int id) {
		byte[] data = replies.get(id);
		try {
			return data == null ? null : new String(data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * Every request calls this as it ends or is cancelled: the id's handler is let go, so no later
	 * message reaches it and the request can be freed. The handler passed in is not kept.
	 */
	public synchronized void attachHandler(int id, NetCallback handler) {
		handlers.remove(id);
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public synchronized HttpURLConnection getConnection(int id) {
		return connections.get(id);
	}
}
