/*
 * Asks the server for the counts of new friend messages and new system messages, and delivers them
 * as an int array. requestNewMessageCounts stores the context and callback, builds the listeners
 * and sends a body with no parameters. A completion callback for the current id runs
 * handleResponse, which removes the pending entry and parses the reply. On code 0, parseCounts
 * reads the two count fields and delivers them. Failures deliver a null result with -2, -3 or the
 * server's code.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

import java.util.HashMap;

public class NewMessageCountRequest extends BaseRequest {
	private final short command;
	private HashMap pendingRequests;
	private NetCallback listener;
	private ResponseParser response;
		
	/**
	 * The last id returned by the engine; callbacks for any other id are ignored.
	 */
	private int requestId;

	/**
	 * Constructor.
	 */
	public NewMessageCountRequest() {
		super();
		this.command = 0x195;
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
						if (connID == NewMessageCountRequest.this.requestId) {
							handleResponse(connID);
						}
					}
				});
		this.listener.setStatusListener(new NetCallback.CodeListener() {
			@Override
			public void onStatus(int connID, int code) {
				// A nonzero status for this request is delivered as -2 with no result.
				if ((code != 0)
						&& (connID == NewMessageCountRequest.this.requestId)) {
					deliverResult(
							NewMessageCountRequest.this.response,
							-2,
							null);
				}
			}
		});
		this.listener.setErrorListener(new NetCallback.ExceptionListener() {
			@Override
			public void onError(int connID, int code, Exception e) {
				if ((connID == NewMessageCountRequest.this.requestId)
						&& (code != 0))
					deliverResult(
							NewMessageCountRequest.this.response,
							-2,
							null);
			}
		});
	}


	private void handleResponse(int requestID) {
		// Fetched before unregisterListener, which removes the entry from pendingRequests.
		PendingRequest request = (PendingRequest) this.pendingRequests
				.get(requestID);

		unregisterListener();

		byte[] data = request.getData();
		if ((data == null) || (data.length == 0)) {
			// No data gives -3, passing the parser from an earlier reply, or null.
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
			// On success the counts are delivered before the debug log is written.
			parseCounts(errorCode);
			Logger.debug(tag, "success request data!", context);

			break;
		// Here code 2 is only logged and delivered; the shared session state is left unchanged.
		case 2:
			Logger.error(tag, "this error code is " + errorCode, context);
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
		
		// Keeps the request under the returned id, so that handleResponse can find the received
		// data.
		pendingRequests.put(requestId, request);

		return this.requestId;
	}

	/**
	 * Unregister listeners.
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
	 * Parse counts.
	 * 
	 * @param errorCode
	 */
	private void parseCounts(int errorCode) {
		// Each count defaults to "0" when it is null or blank. For example, NewMsgCount "3" with
		// NewSysMsgCount missing delivers {3, 0}.
		String msgCount = response.getField("NewMsgCount");
		if ((msgCount == null) || (msgCount.trim().equals("")))
			msgCount = "0";
		String sysmsgCount = response.getField("NewSysMsgCount");
		if ((sysmsgCount == null) || (sysmsgCount.trim().equals(""))) {
			sysmsgCount = "0";
		}
		// Index 0 holds the new message count and index 1 holds the new system message count.
		int counts[] = { Integer.parseInt(msgCount),	Integer.parseInt(sysmsgCount)			};
		deliverResult(response, errorCode, counts);
	}

	/**
	 * Returns the buffer of request body.
	 * 
	 * @return buffer
	 */
	private byte[] buildRequestBody() {
		RequestEncoder encoder = new RequestEncoder((byte) 0, command, context);
		// This command carries no parameters, so the encoder builds the packet from the command
		// alone.
		return encoder.buildPacket();
	}

	/**
	 * Gets new message and system message count.
	 * 
	 * @param context
	 * @param callback
	 * @return request id.
	 */
	public int requestNewMessageCounts(Context context, ResultCallback callback) {
		this.context = context;
		this.callback = callback;
		// Listeners are created before sending, because sendRequest passes the listener to the
		// engine.
		registerListeners();
		
		Logger.debug(tag, "begin request data!", context);

		return sendRequest();
	}
}
