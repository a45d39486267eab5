/*
 * Listener for NetworkManager.sendRequest, whose succeeded and failed calls carry the id that
 * sendRequest returned, along with the count and HTTP status from HttpClient.
 */
package com.bridetra.platform.net;

import com.bridetra.platform.result.BaseResult;

/**
 * Told, on the main thread, how a NetworkManager request ended: succeeded with the reply parsed
 * for its request code, or failed with the HTTP status and the error code (as HttpCallback).
 */
public interface RequestListener {

	enum Status {
		STARTED, FINISHED
	}

	void onRequestFailed(int requestId, int status, int errorCode, String errorMsg);

	void onRequestSucceeded(int requestId, BaseResult result, int count);

	void onProgressChanged(long current, long total, int requestId);

	void onStatusChanged(Status status, int requestId);
}
