/*
 * Fetches the accounts linked to the current session and hands them to a ResultCallback as a list
 * of BindingInfo. start stores the context and callback, builds a fresh NetCallback, then sends a
 * packet with no parameters. The listeners match each task id against the stored requestId. A
 * reply is looked up in the pending map, unregistered, checked and then parsed. Transport failures
 * report -2, and empty or unreadable bodies report -3.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.BindingInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountListRequest extends BaseRequest {
	/**
	 * Passed to CommandRegistry to pick the address and to RequestEncoder to build the packet.
	 */
	private final short requestType = 38;
	/**
	 * Maps a request id to the PendingRequest whose data the network layer fills; an entry lives
	 * from sendRequest until onResponse.
	 */
	private HashMap pendingRequests;
	private int requestId;
	private ResponseParser response;
	private NetCallback listeners;

	public AccountListRequest() {
		pendingRequests = new HashMap();
	}

	private void registerListeners() {
		listeners = new NetCallback();
		listeners
				.setResponseListener(new NetCallback.OnCompleteListener() {
					public void onResponse(int taskId, int errorCode) {
						if (taskId == requestId) {
							AccountListRequest.this.onResponse(taskId);
						}
					}
				});
		listeners.setStatusListener(new NetCallback.CodeListener() {
			public void onStatus(int taskId, int errorCode) {
				// Only a nonzero status for this request is reported, as -2; the response field
				// goes along as it stands and is null until a reply has been parsed.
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

	private void cancelRequest() {
		try {
			// Passes requestId and listeners to attachHandler, then drops the pending entry; any
			// exception is printed and otherwise ignored.
			NetworkEngine.getInstance().attachHandler(requestId, listeners);
			pendingRequests.remove(Integer.valueOf(requestId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	private void onResponse(int pendingRequstId) {
		PendingRequest pendingReq = (PendingRequest) pendingRequests
				.get(pendingRequstId);
		// The lookup must come before this call, since cancelRequest removes the entry from
		// pendingRequests.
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

		// Code 0 goes on to parsing; code 2 also clears sessionActive and sessionTicket; any other
		// code goes straight to the callback with null contents.
		switch (errorCode) {
		case 0:
			Logger.debug(tag, "success request data!", context);
			parseAccountList(errorCode);
			break;

		case 2:
			Logger.error(tag, "this error code is " + errorCode, context);
			SessionState2.sessionActive = false;
			SessionState2.sessionTicket = null;
			deliverResult(response, errorCode, null);
			break;
		default:
			Logger.error(tag, "this error code is " + errorCode, context);
			deliverResult(response, errorCode, null);
			break;
		}

	}

	private void parseAccountList(int errorCode) {
		List<BindingInfo> accountList = null;
		JSONArray array = this.response.getArray("AccountList");
		// A missing or empty array leaves accountList null, so the callback then gets null rather
		// than an empty list.
		if(array != null && array.length()>0 ){
			accountList = new ArrayList<BindingInfo>();
			int len = array.length();
			for(int i = 0;i<len;i++){
				try {
					JSONObject obj = array.getJSONObject(i);
					BindingInfo info = new BindingInfo();
					
					info.setCode(obj.getInt("AccountType"));
					info.setMessage(obj.getString("AccountName"));
					// A missing HasAccessToken counts as 1, so the entry is enabled; a value of 0
					// or 2 disables it.
					info.setEnabled(obj.optInt("HasAccessToken", 1) == 1);
					
					accountList.add(info);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		deliverResult(response, errorCode, accountList);
	}

	private int sendRequest() {
		// 1. init pendingRequest
		PendingRequest pendingRequest = new PendingRequest();
		NetworkEngine ne = NetworkEngine
				.getInstance();
		CommandRegistry cr = CommandRegistry
				.getInstance();
		requestId = ne.sendRequestWithBody(cr.getAddressName(requestType,
				ServiceType.serviceTokenA), buildBody(),
				pendingRequest, null,
				listeners, context);

		// 3. put in pendingRequests
		pendingRequests.put(
				Integer.valueOf(requestId),
				pendingRequest);

		return requestId;
	}

	private byte[] buildBody() {
		return (new RequestEncoder((byte) 0, requestType, context))
				.buildPacket();
	}

	public int start(Context context, ResultCallback callback) {
		this.context = context;
		this.callback = callback;
		// Must run before sendRequest, which hands the new listeners to the network engine.
		registerListeners();

		Logger.debug(tag,
				"begin request data!", this.context);

		int reqId = sendRequest();

		return reqId;
	}

}
