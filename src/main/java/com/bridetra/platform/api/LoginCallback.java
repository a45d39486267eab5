/*
 * The two outcomes of every AccountApi request. The first argument is the id that the request's
 * method returned.
 */
package com.bridetra.platform.api;

/**
 * Told, on the main thread, how an AccountApi request ended: the result object, or the error
 * code (see HttpCallback) and a message.
 */
public interface LoginCallback {
	void onSuccess(int requestId, Object result);

	void onFailure(int requestId, int error, String errorMsg);
}
