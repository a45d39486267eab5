/*
 * Sends one information request for a given type and id and reports the parsed result to the
 * caller's callback. start stores the arguments and context and builds the network listeners;
 * sendRequest then encodes the parameters, sends them and keeps the response buffer under the
 * returned request id. On a response, code 0 yields a LabeledItem and code 2 also clears the
 * session state. Other codes, and empty or invalid data, are reported without an item, and status
 * and error notifications report -2. Every listener ignores ids other than the one stored in
 * requestId.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.LabeledItem;

import java.util.HashMap;

public class InfoRequestTask extends BaseRequest {
	private NetCallback listener;
	private ResponseParser response;
	private int requestId;
	/**
	 * The same type value selects the server address and is written into the encoded request
	 * header.
	 */
	private final short requestType = 19;
	/**
	 * Maps a request id to the PendingRequest buffer that the network engine fills with the
	 * response.
	 */
	private HashMap pendingRequests = new HashMap();
	private int infoType = 1;
	private String infoId;

	private void setupListeners() {
		listener = new NetCallback();
		listener.setResponseListener(new NetCallback.OnCompleteListener() {
			@Override
			public void onResponse(int id, int callbackId) {
				if (id == requestId) {
					handleResponse(id);
				}
			}
		});
		listener.setStatusListener(new NetCallback.CodeListener() {
			@Override
			public void onStatus(int id, int code) {
				// A non-zero status code for the current request is reported as -2 with no item.
				if (code != 0 && id == requestId) {
					deliverResult(response, -2, null);
				}
			}
		});
		listener.setErrorListener(new NetCallback.ExceptionListener() {
			@Override
			public void onError(int id, int status, Exception exception) {
				if (id == requestId && status != 0) {
					deliverResult(response, -2, null);
				}
			}
		});
	}

	private void cleanupRequest() {
		try {
			NetworkEngine.getInstance().attachHandler(requestId, listener);
			pendingRequests.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void handleResponse(int requestId) {
		int responseCode;

		// Fetched before cleanupRequest removes the entry from the map.
		PendingRequest pendingRequest = (PendingRequest) pendingRequests
				.get(requestId);
		cleanupRequest();
		// Missing or zero-length response data is reported as -3.
		if (pendingRequest.getData() == null
				|| pendingRequest.getData().length == 0) {
			this.deliverResult(response, -3, null);
			return;
		}

		this.response = new ResponseParser(pendingRequest.getData());

		if (!this.response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			this.deliverResult(this.response, -3, null);
			return;
		}

		// The parsed session id field is used as the result code that chooses the branch below.
		responseCode = this.response.getSessionId();

		switch (responseCode) {
		case 0: // success, parse data
			Logger.info(tag, "success request data!", context);
			parseAppInfo(responseCode);
			break;
		case 2:
			Logger.error(tag, "this error code is " + responseCode, context);
			// Code 2 also clears the shared session flag and ticket before the code is passed on.
			SessionState2.sessionActive = false;
			SessionState2.sessionTicket = null;
			this.deliverResult(this.response, responseCode, null);
			break;
		default: // non-success
			Logger.error(tag, "this error code is " + responseCode, context);
			this.deliverResult(this.response, responseCode, null);
			break;
		}
	}

	private int sendRequest() {
		PendingRequest pendingRequest = new PendingRequest();
		NetworkEngine networkEngine = NetworkEngine.getInstance();
		CommandRegistry registry = CommandRegistry.getInstance();
		String address = registry.getAddressName(requestType,
				ServiceType.serviceTokenA);

		this.requestId = networkEngine.sendRequestWithBody(address,
				this.buildRequestBytes(), pendingRequest, null, listener,
				context);
		// Stored after sending so handleResponse can find the buffer under the same id.
		pendingRequests.put(this.requestId, pendingRequest);
		return this.requestId;
	}

	private void parseAppInfo(int resultCode) {
		LabeledItem appInfo = new LabeledItem();
		// The response fields AppInfo, AppUrl and DateTime become the item's key, value and label.
		appInfo.setKey(this.response.getField("AppInfo"));
		appInfo.setValue(this.response.getField("AppUrl"));
		appInfo.setLabel(this.response.getField("DateTime"));
		this.deliverResult(this.response, resultCode, appInfo);
	}

	private byte[] buildRequestBytes() {
		RequestEncoder encoder = new RequestEncoder((byte)0, requestType, context);
		HashMap params = buildParams();
		return encoder.buildWithParams(params);
	}

	private HashMap buildParams() {
		Logger.info("TAG", "Set request parameters!", context);
		RequestParams requestParams = new RequestParams();
		requestParams.add("Platform", "8");
		requestParams.add("OsVersion", BitmapUtil.getOsVersion());
		requestParams.add("AppIdentifier", this.context.getPackageName());
		requestParams.add("AppVersion", String.valueOf(BitmapUtil.getVersionCode(this.context)));
		requestParams.add("InfoType", String.valueOf(infoType));
		requestParams.add("InfoId", infoId);
		return requestParams;
	}

	/**
	 * Returns the request id assigned by the network engine. The listeners must exist before
	 * sendRequest hands them to the engine.
	 */
	public int start(int infoType, String infoId, Context context, ResultCallback callback) {
		this.infoType = infoType;
		this.infoId = infoId;
		this.context = context;
		this.callback = callback;
		setupListeners();
		Logger.info(tag, "begin request data!", context);
		return sendRequest();
	}
}
