/*
 * Wraps HttpClient so callers get a RequestListener and a numeric id. Each sendRequest takes the
 * next id, returns it at once and later reports the reply under that id.
 */
package com.bridetra.platform.net;

import com.bridetra.platform.result.BaseResult;

/**
 * The pay centre's requests: sent by HttpClient, the reply handed to a RequestListener. Each
 * request gets its own id.
 */
public class NetworkManager {
	private static NetworkManager instance;
	private int lastId;

	public static NetworkManager getInstance() {
		if (instance == null) {
			instance = new NetworkManager();
		}
		return instance;
	}

	/** Sends body to url as request code requestCode; returns the request's id. */
	public int sendRequest(String url, int requestCode, String body, final RequestListener listener) {
		// Ids start at 1 and grow by one per call; the listener receives this id, not the request
		// code HttpClient hands back.
		final int id = ++lastId;
		HttpClient.getInstance().sendRequest(url, requestCode, body, new HttpCallback() {
			public void onSuccess(int requestId, BaseResult result, int count) {
				listener.onRequestSucceeded(id, result, count);
			}

			public void onProgress(long currentLength, long totalLength, int percent) {
			}

			public void onError(HttpErrorInfo errInfo, int count) {
			}

			public void onFailure(int requestId, int status, int errorCode, String errorMsg) {
				listener.onRequestFailed(id, status, errorCode, errorMsg);
			}
		});
		// The id is returned before any reply, so callers can store it and match it in the
		// listener.
		return id;
	}
}
