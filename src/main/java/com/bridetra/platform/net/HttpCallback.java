/*
 * Receives the outcome of HttpClient.sendRequest, which calls onSuccess or onFailure once per
 * reply and calls neither for a cancelled request.
 */
package com.bridetra.platform.net;

import com.bridetra.platform.result.BaseResult;

/**
 * Told, on the main thread, how a request to the account server ended: onSuccess with the reply
 * parsed for its request code, or onFailure with the error code (504 timeout, 1000 server,
 * 1001 network, 1017 unreadable reply, else the server's errcode).
 */
public interface HttpCallback {

	class HttpErrorInfo {
		public int code;
		public String message;
	}

	/**
	 * sendRequest passes 0 as count.
	 */
	void onSuccess(int requestId, BaseResult result, int count);

	void onProgress(long currentLength, long totalLength, int percent);

	void onError(HttpErrorInfo errInfo, int count);

	/**
	 * status is the HTTP status, or 0 when no response came.
	 */
	void onFailure(int requestId, int status, int errorCode, String errorMsg);
}
