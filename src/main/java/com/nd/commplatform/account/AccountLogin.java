/*
 * Sends an account login request carrying an account type and name, and reports only a result code
 * to the ResultCallback. start records the arguments and builds listeners before sending. Replies
 * are matched by requestId and read from the pending map. Empty or invalid data is reported as -3
 * before the code from getSessionId is examined. Every parsed reply ends in a single deliverResult
 * with null contents.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

import java.util.HashMap;

public class AccountLogin extends BaseRequest {
	/**
	 * Selects the address in CommandRegistry and the packet type in RequestEncoder.
	 */
	private short requestType = 37;

	private HashMap pendingRequests;

	private String accountType;
	private String accountName;
	private String password;

	private int requestId;

	private NetCallback listeners;

	private ResponseParser response;

	public AccountLogin() {
		pendingRequests = new HashMap();
	}

	private void registerListeners() {
		listeners = new NetCallback();
		listeners
				.setResponseListener(new NetCallback.OnCompleteListener() {
					public void onResponse(int taskId, int errorCode) {
						if (taskId == requestId) {
							AccountLogin.this.onResponse(taskId);
						}
					}
				});
		listeners.setStatusListener(new NetCallback.CodeListener() {
			public void onStatus(int taskId, int errorCode) {
				if (errorCode != 0) {
					if (taskId == requestId) {
						deliverResult(response, -2, null);
					}
				}
			}
		});
		listeners.setErrorListener(new NetCallback.ExceptionListener() {
			public void onError(int taskId, int connection, Exception e) {
				if (taskId == requestId) {
					if (connection != 0) {
						deliverResult(response, -2, null);
					}
				}
			}
		});
	}

	private void onResponse(int pendingRequstId) {
		// Fetched before cancelRequest, which removes this id from pendingRequests.
		PendingRequest pendingReq = (PendingRequest) pendingRequests
				.get(pendingRequstId);
		cancelRequest();
		// check data or errorcode
		if (pendingReq.getData() == null || pendingReq.getData().length == 0) {
			deliverResult(response, -3, null);
			return;
		}
		this.response = new ResponseParser(pendingReq.getData());
		if (!this.response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			deliverResult(response, -3, null);
			return;
		}

		// disp error
		int errorCode = this.response.getSessionId();

		// No branch delivers; they only log, and code 2 also clears sessionActive and
		// sessionTicket, so the one call after the switch covers every code.
		switch (errorCode) {
		case 0:
			Logger.debug(tag, "success request data!", context);

			break;
		case 2:
			Logger.error(tag, "this error code is " + errorCode, context);
			SessionState2.sessionActive = false;
			SessionState2.sessionTicket = null;
			break;
		default:
			Logger.error(tag, "this error code is " + errorCode, context);
			break;
		}

		deliverResult(response, errorCode, null);
	}

	private void cancelRequest() {
		try {
			// Passes requestId and listeners to attachHandler, then drops the pending entry;
			// failures are only printed.
			NetworkEngine.getInstance().attachHandler(requestId, listeners);
			pendingRequests.remove(Integer.valueOf(requestId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	private int sendRequest() {
		// 1. init pendingRequest
		PendingRequest pendingRequest = new PendingRequest();

		NetworkEngine ne = NetworkEngine.getInstance();
		CommandRegistry cr = CommandRegistry.getInstance();
		requestId = ne.sendRequestWithBody(cr.getAddressName(requestType,
				ServiceType.serviceTokenA), buildBody(), pendingRequest, null,
				listeners, context);

	
		pendingRequests.put(Integer.valueOf(requestId), pendingRequest);

		return requestId;
	}

	private byte[] buildBody() {
		return (new RequestEncoder((byte) 2, requestType, context))
				.buildWithParams(buildParams());
	}

	private HashMap buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		HashMap params = new HashMap();

		params.put("AccountType", accountType);
		params.put("AccountName", accountName);

		// optional param
		if (password != null) {
			params.put("AccountPass", password);
		}
		return params;
	}

	public int start(String accountType, String accountName, Context context,
			ResultCallback callback) {

		this.accountType = accountType;
		this.accountName = accountName;
		password = null;
		this.context = context;
		this.callback = callback;

		// Listeners must exist before sendRequest passes them to the network engine.
		registerListeners();

		Logger.debug(tag,
				"begin request data!", this.context);
		int reqId = this.sendRequest();

		return reqId;
	}
}
