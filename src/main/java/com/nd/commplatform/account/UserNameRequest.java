/*
 * Sends a single request carrying a user name and turns the reply into a result code for the
 * caller's callback. requestData stores the name, context and callback and builds fresh listeners,
 * then sendRequest posts the encoded body and records its PendingRequest under the returned id.
 * The listeners ignore events for any other id, and a status or error code other than 0 reports
 * -2. A response goes through handleResponse, which parses it, updates search history or session
 * state according to the code, and reports that code.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.text.TextUtils;

import com.nd.commplatform.ResultCallback;

import java.util.HashMap;

public class UserNameRequest extends BaseRequest {

	private int requestId;
	private short protocolVer = 18;
	private ResponseParser response;
	private NetCallback listener;
	/**
	 * Maps a request id to the PendingRequest handed to the engine; its data is read when the
	 * response arrives.
	 */
	private HashMap pendingRequests = new HashMap();
	private String userName;

	private void initListeners() {
		listener = new NetCallback();
		listener.setResponseListener(new NetCallback.OnCompleteListener() {
			@Override
			public void onResponse(int request, int dataLength) {
				if (!(request == UserNameRequest.this.requestId))
					return;
				handleResponse(request);
			}
		});
		listener.setStatusListener(new NetCallback.CodeListener() {
			@Override
			public void onStatus(int request, int code) {
				if ((code == 0) || (request != UserNameRequest.this.requestId))
					return;
				// The last parsed response is passed along, which is null if none has been parsed
				// yet.
				deliverResult(UserNameRequest.this.response, -2, null);
			}
		});
		listener.setErrorListener(new NetCallback.ExceptionListener() {
			@Override
			public void onError(int request, int err, Exception e) {
				if ((request != UserNameRequest.this.requestId) || (err == 0))
					return;
				deliverResult(UserNameRequest.this.response, -2, null);
			}
		});
	}

	private void cancelRequest() {
		try {
			NetworkEngine.getInstance().attachHandler(this.requestId,
					this.listener);
			this.pendingRequests.remove(Integer.valueOf(this.requestId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleResponse(int id) {
		// The PendingRequest is fetched before cancelRequest, which removes it from the map.
		PendingRequest routing = (PendingRequest) this.pendingRequests.get(id);
		cancelRequest();

		// Missing or empty data and unparseable data both report -3.
		if ((routing.getData() == null) || (routing.getData().length == 0)) {
			deliverResult(this.response, -3, null);
			return;
		}

		this.response = new ResponseParser(routing.getData());
		if (!this.response.isValid()) {
			Logger.error(this.tag, "Invalid data!", this.context);
			deliverResult(this.response, -3, null);
			return;
		}

		// The code read here decides the outcome: 0 with an empty name clears all search history,
		// 0 with a name removes only that record, and 2 resets the shared session flag and ticket.
		int errorCode = this.response.getSessionId();
		switch (errorCode) {
		case 0:
			if (TextUtils.isEmpty(this.userName)) {
				SearchHistory.clearAll(this.context);
				Logger.debug(this.tag, "success request data!", this.context);
				break;
			}
			SearchHistory.removeRecord(this.context, this.userName, true);

			Logger.debug(this.tag, "success request data!", this.context);

			break;
		case 2:
			Logger.error(this.tag, "this error code is " + errorCode, context);
			SessionState2.sessionActive = false;
			SessionState2.sessionTicket = null;
			break;
		default:
			Logger.error(this.tag, "this error code is " + errorCode, context);
		}

		deliverResult(this.response, errorCode, null);
	}

	private int sendRequest() {
		PendingRequest routing = new PendingRequest();
		NetworkEngine engine = NetworkEngine.getInstance();
		CommandRegistry.getInstance();

		// The id returned by the engine replaces requestId, so only the latest request's events
		// are handled.
		this.requestId = engine.sendRequestWithBody(
				CommandRegistry.getAddressName(this.protocolVer, ServerConfig.defaultServer),
				buildBody(), routing, null, this.listener, this.context);
		this.pendingRequests.put(Integer.valueOf(this.requestId), routing);
		return this.requestId;
	}

	private byte[] buildBody() {
		return new RequestEncoder((byte) 0, this.protocolVer, this.context)
				.buildWithParams(buildParams());
	}
	
	private HashMap buildParams(){
		Logger.debug("TAG", "Set request parameters!", this.context);
		HashMap headMap = new HashMap();
		headMap.put("UserName", userName);

		return headMap;
	}
	

	/**
	 * 以指定的用户名发起请求。
	 * @param ctx 发起请求的时候，那个上下文中的Context引用。
	 * @return 请求编号
	 */
	public int requestData(String userName, Context ctx, ResultCallback listener) {
		this.userName = userName;
		this.context = ctx;
		this.callback = listener;

		initListeners();

		Logger.debug(this.tag, "begin request data!", this.context);
		return sendRequest();
	}
}
