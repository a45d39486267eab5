/*
 * Sends a text message to a friend and delivers the server-assigned message id to the stored
 * callback. sendMessage stores the friend, content, context and callback, registers the listeners,
 * and sends FriendUin and Content. On completion for the current id, handleResponse drops the
 * pending entry and validates the reply. Code 0 goes to parseSendResult, which reads MsgId.
 * Failures deliver a null result with -2, -3 or the server's code, and code 2 also clears the
 * shared session state.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

import java.util.HashMap;

public class SendMessageRequest extends BaseRequest {
	private final short command;
	private HashMap pendingRequests;
	private NetCallback listener;
	private ResponseParser response;
	private String friendUin;
	private String content;
		
	/**
	 * The id of the last send. The callbacks match against it, so replies to an earlier send from
	 * the same instance are ignored.
	 */
	private int requestId;

	/**
	 * Constructor.
	 */
	public SendMessageRequest() {
		super();
		this.command = 0x19B;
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
						if (connID == SendMessageRequest.this.requestId) {
							handleResponse(connID);
						}
					}
				});
		this.listener.setStatusListener(new NetCallback.CodeListener() {
			@Override
			public void onStatus(int connID, int code) {
				// Any nonzero code for this request is reported as -2 with no result.
				if ((code != 0)
						&& (connID == SendMessageRequest.this.requestId)) {
					deliverResult(
							SendMessageRequest.this.response,
							-2,
							null);
				}
			}
		});
		this.listener.setErrorListener(new NetCallback.ExceptionListener() {
			@Override
			public void onError(int connID, int code, Exception e) {
				if ((connID == SendMessageRequest.this.requestId)
						&& (code != 0))
					deliverResult(
							SendMessageRequest.this.response,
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
		// The entry must be read first, because unregisterListener removes it from the map.
		PendingRequest request = (PendingRequest) this.pendingRequests
				.get(requestID);

		unregisterListener();

		byte[] data = request.getData();
		if ((data == null) || (data.length == 0)) {
			// Missing data gives -3 together with the parser kept from an earlier reply, or null.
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
			parseSendResult(errorCode);
			break;
		case 2:
			Logger.error(tag, "this error code is " + errorCode, context);
			// Code 2 marks the shared session inactive and clears its ticket before delivery.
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
	 * Delivers the id of the sent message.
	 */
	private void parseSendResult(int errorCode) {
		// The MsgId value is passed on exactly as read, with no default for a missing or blank
		// value.
		String messageId = response.getField("MsgId");
		
		deliverResult(response, errorCode, messageId);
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
		
		// The Integer key put here is the one unregisterListener removes on completion.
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
		
		// The friend id and message text are sent exactly as the caller passed them.
		parameters.putParam("FriendUin", friendUin);
		parameters.putParam("Content", content);
		
		return parameters;
	}

	/**
	 * Sends a message to a friend.
	 * 
	 * @param context
	 * @param callback
	 * @return request id.
	 */
	public int sendMessage(String friendUin, String content, Context context, ResultCallback callback) {

		this.friendUin = friendUin;
		this.content = content;
		this.context = context;
		this.callback = callback;
		// The listener has to exist before sendRequest gives it to the engine.
		registerListeners();
		
		Logger.debug(tag, "begin request data!", context);
		
		return sendRequest();
	}
}
