/*
 * Pairs a request id with the callback to notify for it; both fields are public and can be
 * reassigned.
 */
package com.nd.commplatform.account;

import com.nd.commplatform.ResultCallback;

public class RequestTarget {
	public int requestId;
	public ResultCallback listener;

	public RequestTarget(int requestId, ResultCallback listener) {
		this.requestId = requestId;
		this.listener = listener;
	}
}
