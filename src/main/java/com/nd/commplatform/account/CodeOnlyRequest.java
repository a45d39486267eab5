package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

import java.util.HashMap;

/**
 * A request whose callback gets the server's code and what result reads from a 0 reply: sends the
 * params under its command and hands the reply's code (or -2 for a transport failure, -3 for an
 * empty or bad reply) back.
 */
public class CodeOnlyRequest extends BaseRequest {
	private final short command;

	protected CodeOnlyRequest(int command) {
		this.command = (short) command;
	}

	/** Called with the server's code just before the callback gets it. */
	protected void onReply(int code) {
	}

	/** What the callback gets with a 0 code; null unless the request reads something back. */
	protected Object result(ResponseParser reply) {
		return null;
	}

	/** What the callback gets with any other code. */
	protected Object failure() {
		return null;
	}

	/** The service the command's address falls back to. */
	protected String service() {
		return ServiceType.serviceTokenA;
	}

	private HashMap pending = new HashMap();
	private NetCallback listener;
	private ResponseParser response;
	private int requestId;

	private void registerListeners() {
		listener = new NetCallback();
		listener.setResponseListener(new NetCallback.OnCompleteListener() {
			@Override
			public void onResponse(int requestID, int hashCode) {
				if (requestID == requestId) {
					handleResponse(requestID);
				}
			}
		});
		listener.setStatusListener(new NetCallback.CodeListener() {
			@Override
			public void onStatus(int requestID, int responseCode) {
				if (responseCode != 0 && requestID == requestId) {
					deliverResult(response, -2, failure());
				}
			}
		});
		listener.setErrorListener(new NetCallback.ExceptionListener() {
			@Override
			public void onError(int requestID, int reason, Exception exception) {
				if (requestID == requestId && reason != 0) {
					deliverResult(response, -2, failure());
				}
			}
		});
	}

	private void handleResponse(int requestID) {
		PendingRequest request = (PendingRequest) pending.get(requestID);
		try {
			NetworkEngine.getInstance().attachHandler(requestId, listener);
			pending.remove(Integer.valueOf(requestId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (request.getData() == null || request.getData().length == 0) {
			deliverResult(response, -3, failure());
			return;
		}
		response = new ResponseParser(request.getData());
		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			deliverResult(response, -3, failure());
			return;
		}
		int code = response.getSessionId();
		if (code == 2) {
			SessionState2.sessionActive = false;
			SessionState2.sessionTicket = null;
		}
		onReply(code);
		deliverResult(response, code, code == 0 ? result(response) : failure());
	}

	protected int start(HashMap params, Context context, ResultCallback callback) {
		this.context = context;
		this.callback = callback;
		registerListeners();
		Logger.debug(tag, "begin request data!", context);
		PendingRequest request = new PendingRequest();
		String url = CommandRegistry.getInstance().getAddressName(command, service());
		RequestEncoder encoder = new RequestEncoder((byte) 0, command, context);
		requestId = NetworkEngine.getInstance().sendRequestWithBody(url, encoder.buildWithParams(params),
				request, null, listener, context);
		pending.put(requestId, request);
		return requestId;
	}
}
