/*
 * Requests application information for one application id and passes the outcome to the stored
 * callback through deliverResult. requestAppInfo saves the id, context and callback,
 * registerListeners builds a NetCallback, and sendRequest encodes the AppId parameter and sends it
 * with that listener, keeping the PendingRequest under the returned id. A completion callback for
 * the current id runs handleResponse, which drops the pending entry, parses the bytes and uses the
 * value read by getSessionId as the result code. Status or error callbacks with a nonzero code
 * report -2 instead. Every outcome delivers a null result object.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

import java.util.HashMap;

public class AppInfoRequest extends BaseRequest {
	private final short command;
	/**
	 * Maps each id returned by sendRequestWithBody to the PendingRequest sent with it, so that
	 * handleResponse can later read the received bytes from it.
	 */
	private HashMap pendingRequests;
	private NetCallback listener;
	private int appId;
	private ResponseParser response;
		
	/**
	 * Id of the most recent send, which all three callbacks compare against. If the same instance
	 * sends again, this value is overwritten, so callbacks still carrying the earlier id are
	 * ignored.
	 */
	private int requestId;

	/**
	 * Constructor.
	 */
	public AppInfoRequest() {
		super();
		this.command = 0x196;
		this.pendingRequests = new HashMap();
	}

	/**
	 * Register to listen network handler.
	 */
	private void registerListeners() {
		this.listener = new NetCallback();
		this.listener
				.setResponseListener(new NetCallback.OnCompleteListener() {
					@Override
					public void onResponse(int connID, int tag) {
						if (connID == AppInfoRequest.this.requestId) {
							handleResponse(connID);
						}
					}
				});
		this.listener.setStatusListener(new NetCallback.CodeListener() {
			@Override
			public void onStatus(int connID, int code) {
				// Only a nonzero code on the current request counts as a failure; a zero code does
				// nothing here.
				if ((code != 0)
						&& (connID == AppInfoRequest.this.requestId)) {
					deliverResult(
							AppInfoRequest.this.response,
							-2,
							null);
				}
			}
		});
		this.listener.setErrorListener(new NetCallback.ExceptionListener() {
			@Override
			public void onError(int connID, int code, Exception e) {
				if ((connID == AppInfoRequest.this.requestId)
						&& (code != 0))
					deliverResult(
							AppInfoRequest.this.response,
							-2,
							null);
			}
		});
	}

	/**
	 * Unregister listener.
	 */
	private void unregisterListener() {
		try {
			// Passes the current id and listener to the engine, then removes the pending entry.
			// Any exception is printed and swallowed, so handleResponse goes on either way.
			NetworkEngine
					.getInstance()
					.attachHandler(requestId, listener);
			this.pendingRequests.remove(Integer.valueOf(requestId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the response of the given request.
	 * 
	 * @param requestID
	 */
	private void handleResponse(int requestID) {
		// This lookup must come before unregisterListener, because that call removes the entry
		// from pendingRequests.
		PendingRequest request = (PendingRequest) this.pendingRequests
				.get(requestID);

		unregisterListener();

		byte[] data = request.getData();
		if ((data == null) || (data.length == 0)) {
			// Missing or empty data yields -3. The response passed here is still the parser kept
			// from an earlier reply, or null if no reply has been parsed yet.
			deliverResult(this.response, -3,
					null);

			return;
		}
		
		response = new ResponseParser(request.getData());
		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			deliverResult(response, -3,
					null);

			return;
		}

		int errorCode = response.getSessionId();
		switch (errorCode) {
		case 0:
			Logger.debug(tag, "success request data!", context);
			deliverResult(response, errorCode, null);
			break;
		// These two codes take the same path as default: the code is logged and delivered with a
		// null result.
		case 406001:
		case 406002:
			Logger.error(tag, "this error code is " + errorCode, context);
			deliverResult(response, errorCode, null);
			break;
		case 2:
			Logger.error(tag, "this error code is " + errorCode, context);
			// Code 2 also clears the shared session flag and ticket before delivering.
			SessionState2.sessionActive = false;
			SessionState2.sessionTicket = null;
			deliverResult(response, errorCode, null);
			break;
		default:
			Logger.error(tag, "this error code is " + errorCode, context);
			deliverResult(response, errorCode,
					null);
			break;
		}
	}

	/**
	 * Sends the request and returns its id.
	 */
	private int sendRequest() {
		PendingRequest request = new PendingRequest();

		this.requestId = NetworkEngine
				.getInstance()
				.sendRequestWithBody(
						CommandRegistry
								.getInstance()
								.getAddressName(command,
										ServiceType.serviceTokenF),
						buildRequestBody(), request, null, listener, context);
		
		// requestId is autoboxed to the Integer key that unregisterListener later removes.
		pendingRequests.put(requestId, request);

		return this.requestId;
	}

	/**
	 * Returns the buffer of request body.
	 * 
	 * @return buffer
	 */
	private byte[] buildRequestBody() {
		RequestEncoder encoder = new RequestEncoder((byte) 0, command, context);
		return encoder.buildWithParams(buildParams());
	}

	/**
	 * Builds the request parameters.
	 */
	private HashMap buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		RequestParams parameters = new RequestParams();
		
		parameters.putParam("AppId", String.valueOf(appId));
		
		return parameters;
	}

	/**
	 * Sends a request for the given application id.
	 * 
	 * @param context
	 * @param callback
	 * @return request id.
	 */
	public int requestAppInfo(int appId, Context context, ResultCallback callback) {

		this.appId = appId;
		this.context = context;
		this.callback = callback;
		// The listeners must exist before sendRequest runs, because it hands the listener field to
		// the engine.
		registerListeners();
		
		Logger.debug(tag, "begin request data!", context);
		
		return sendRequest();
	}
}
