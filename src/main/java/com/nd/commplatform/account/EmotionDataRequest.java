/*
 * Sends one emotion-data query over the shared network engine and reports the outcome to a
 * ResultCallback. requestEmotionData stores the query text, context and callback, builds a fresh
 * NetCallback, then sendRequest encodes the Emotion parameter, sends it and records the returned
 * id. Listener callbacks act only when their id matches the stored requestId. A response goes
 * through handleResponse, which checks the bytes and passes the parsed response with its code,
 * while status or error failures deliver -2.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

import java.util.HashMap;

public class EmotionDataRequest extends BaseRequest {

	/**
	 * Fixed in the constructor and passed both to the address lookup and to the body encoder.
	 */
	private final short requestType;
		
	/**
	 * Id of the latest send; each call overwrites it, so callbacks still arriving for an earlier
	 * id on the same instance are ignored.
	 */
	private int requestId;
	private String emotion;
	/**
	 * Null until a non-empty response arrives, so a -2 or early -3 result can hand null to
	 * deliverResult.
	 */
	private ResponseParser response;
	private NetCallback listener;

	/**
	 * Maps each request id to the PendingRequest that receives its response bytes; an entry is
	 * added on send and removed once the response is handled.
	 */
	private HashMap pendingRequests = new HashMap();

	public EmotionDataRequest() {
		requestType = 0x9;
	}

	/**
	 * 注册三个回调回调函数
	 */
	private void registerListeners() {

		listener = new NetCallback();

		listener.setResponseListener(new NetCallback.OnCompleteListener() {

			@Override
			public void onResponse(int id, int command) {
				if (id == requestId) {
					handleResponse(id);
				}
			}
		});

		listener.setStatusListener(new NetCallback.CodeListener() {

			@Override
			public void onStatus(int id, int status) {
				// -2: 网络错误
				if (status != 0 && id == requestId) {
					deliverResult(response, -2, null);
				}
			}
		});

		listener.setErrorListener(new NetCallback.ExceptionListener() {

			@Override
			public void onError(int id, int result, Exception exp) {
				if(id == requestId && result != 0) {
                    deliverResult(response, -2, null);
                }
			}

		});

	}

	//清除三个回调接口
	private void unregisterListeners() {
		try {
			NetworkEngine.getInstance().attachHandler(requestId, listener);
			pendingRequests.remove(Integer.valueOf(requestId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleResponse(int requestId) {
		PendingRequest pRequest = (PendingRequest) pendingRequests
				.get(requestId);
		// The PendingRequest is fetched before this call because unregisterListeners removes its
		// map entry.
		unregisterListeners();

		// -3: 数据错误
		if (pRequest.getData() == null || pRequest.getData().length == 0) {
			deliverResult(response, -3, null);
			return;
		}

		response = new ResponseParser(pRequest.getData());

		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			deliverResult(response, -3, null);
			return;
		}

		// The parser's session id serves as the result code: 0 only logs success, 2 also clears
		// the shared session flag and ticket, and every code reaches the callback unchanged.
		int errorCode = response.getSessionId();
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

	private int sendRequest() {
		PendingRequest pRequest = new PendingRequest();

		NetworkEngine netEngine = NetworkEngine.getInstance();

		String addressId = CommandRegistry.getInstance().getAddressName(requestType,
				ServiceType.serviceTokenA);

		// listener must already be set by registerListeners, since it is handed to the engine
		// here.
		requestId = netEngine.sendRequestWithBody(addressId, buildBody(),
				pRequest, null, listener, context);
		pendingRequests.put(requestId, pRequest);
		return requestId;
	}

	private byte[] buildBody() {
		RequestEncoder encoder = new RequestEncoder((byte) 0, requestType,
				context);
		return encoder.buildWithParams(buildParams());
	}

	private HashMap buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		RequestParams properties = new RequestParams();
		//查询条件

		properties.putParam("Emotion", this.emotion);
		return properties;
	}

	public int requestEmotionData(String emotion , Context context,
			ResultCallback processor) {
		this.emotion = emotion;
		this.context = context;
		this.callback = processor;
		// Registering first matters: sendRequest passes this call's NetCallback to the engine.
		registerListeners();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
}
