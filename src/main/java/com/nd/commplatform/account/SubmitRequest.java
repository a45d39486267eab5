/*
 * Submits a goods order to a server as a UTF-8 JSON body under command 106 and returns an
 * OrderResult parsed from a successful reply. startRequest stores the order, context and callback,
 * builds the listener, then sends and returns the request id from NetworkEngine. The reply path
 * matches InitRequest: the listener filters on requestId, handleResponse takes the buffer from
 * pendingRequests and branches on the reply code, and every path ends in deliverResult. Unlike the
 * login request, no access check guards the send.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.GoodsOrder;
import com.nd.commplatform.entry.OrderResult;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;

public class SubmitRequest extends BaseRequest {
	/**
	 * Used both to resolve the server address and in the encoder header, so the two stay in step.
	 */
	private short command = 106;
	private int requestId;
	private HashMap pendingRequests;
	private GoodsOrder requestEntry;
	private NetCallback listener;
	private ResponseParser response;

	public SubmitRequest() {
		pendingRequests = new HashMap();
	}

	private void registerListeners() {
		listener = new NetCallback();
		listener.setResponseListener(new NetCallback.OnCompleteListener() {
			@Override
			public void onResponse(int sessionId, int size) {
				if (sessionId == requestId) {
					handleResponse(sessionId);
				}
			}
		});
		listener.setStatusListener(new NetCallback.CodeListener() {
			@Override
			public void onStatus(int sessionId, int status) {
				if (status != 0 && sessionId == requestId) {
					deliverResult(response, -2, null);
				}
			}
		});
		listener.setErrorListener(new NetCallback.ExceptionListener() {
			@Override
			public void onError(int sessionId, int session, Exception exception) {
				if (sessionId == requestId && session != 0) {
					deliverResult(response, -2, null);
				}
			}
		});
	}

	private void unregisterRequest() {
		try {
			NetworkEngine.getInstance().attachHandler(requestId, listener);
			pendingRequests.remove(Integer.valueOf(requestId));
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private void handleResponse(int sessionId) {
		// Read before unregisterRequest removes the entry from the map.
		PendingRequest pendingRequest = (PendingRequest) pendingRequests.get(sessionId);
		unregisterRequest();
		int sessionError;
		// A null or empty reply buffer is reported as -3.
		if (pendingRequest.getData() != null && pendingRequest.getData().length != 0) {
			response = new ResponseParser(pendingRequest.getData());

			if (!response.isValid()) {
				Logger.error(tag, "Invalid data!", context);
				sessionError = -3;
				deliverResult(response, sessionError, null);
				return;
			}
			sessionError = response.getSessionId();
			switch (sessionError) {
			case 0:
				Logger.info(tag, "success request data!", context);
				notifySuccess(sessionError);
				break;
			case 2:
				Logger.error(tag, "this error code is " + sessionError, context);
				// Code 2 clears the session's active flag and ticket, the same as on login.
				SessionState2.sessionActive = false;
				SessionState2.sessionTicket = null;
				deliverResult(response, sessionError, null);
				break;
			default:
				Logger.error(tag, "this error code is " + sessionError, context);
				deliverResult(response, sessionError, null);
			}
			return;
		}
		sessionError = -3;
		deliverResult(response, sessionError, null);
	}

	private int sendRequest() {
		PendingRequest pendingRequest = new PendingRequest();
		requestId = NetworkEngine.getInstance().sendRequestWithBody(
				CommandRegistry.getInstance().getAddressName(command,
						ServiceType.serviceTokenJ), buildPayload(), pendingRequest, null, listener, context);

		pendingRequests.put(requestId, pendingRequest);
		return requestId;
	}

	/**
	 * If the JSON does not parse, code 0 is still delivered but with a null OrderResult.
	 */
	private void notifySuccess(int sessionError) {
		OrderResult result;
		try {
			result = new OrderResult(response.parseJson());
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		deliverResult(response, sessionError, result);
	}

	private byte[] buildPayload() {
		RequestEncoder encoder = new RequestEncoder((byte) 2, command, context);
		byte[] b = null;
		try {
			b = requestEntry.toJson().toString().getBytes("utf-8");

		} catch (JSONException e) {

			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		// When serialization fails, a one-byte zero body is sent instead of no body.
		if (b == null) {
			b = new byte[1];
		}
		return encoder.buildWithBody(b);
	}

	/**
	 * The entry must be non-null, since buildPayload calls toJson on it; the returned value is the
	 * id that the listener callbacks match against.
	 */
	public int startRequest(GoodsOrder entry, Context context, ResultCallback callback) {
		requestEntry = entry;

		this.context = context;
		this.callback = callback;
		registerListeners();
		Logger.info(tag, "begin request data!", context);
		return sendRequest();
	}
}
