/*
 * Requests the list of third-party platforms and an attention flag, and delivers a Vector of
 * PlatformInfo to the ResultCallback. start records the context and callback, registers listeners
 * and sends an empty parameter map. onResponse finds the pending entry, unregisters it, checks the
 * data and hands code 0 to parseThirdPlatforms. That parser also sets SessionState2.testMode from
 * HasAttention before delivering.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.PlatformInfo;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPlatformListRequest extends BaseRequest {
	private short requestType = 39;
	private HashMap pendingRequests;
	private int requestId;
	/**
	 * Holds the last parsed reply; listener failures pass it as it stands, and it is null before
	 * any reply.
	 */
	private ResponseParser response;
	private NetCallback listeners;

	public ThirdPlatformListRequest() {
		pendingRequests = new HashMap();
	}

	private void registerListeners() {
		listeners = new NetCallback();
		listeners
				.setResponseListener(new NetCallback.OnCompleteListener() {
					public void onResponse(int taskId, int errorCode) {
						if (taskId == requestId) {
							ThirdPlatformListRequest.this.onResponse(taskId);
						}
					}
				});
		listeners.setStatusListener(new NetCallback.CodeListener() {
			// Only a nonzero status for this request is reported, as -2.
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

	private void cancelRequest() {
		try {
			NetworkEngine.getInstance().attachHandler(requestId, listeners);
			pendingRequests.remove(Integer.valueOf(requestId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	private void onResponse(int pendingReqId) {
		// Read before cancelRequest, which removes the id from pendingRequests.
		PendingRequest pendingReq = (PendingRequest) pendingRequests
				.get(pendingReqId);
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

		int errorCode = this.response.getSessionId();
		// Code 2 also clears sessionActive and sessionTicket; every nonzero code is delivered with
		// null contents.
		switch (errorCode) {
		case 0:
			Logger.debug(tag, "success request data!", context);
			parseThirdPlatforms(errorCode);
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

	private void parseThirdPlatforms(int errorCode) {
		JSONArray array = this.response.getArray("ThirdPlatformList");
		// Always a Vector, so a missing array delivers an empty list rather than null.
		Vector<PlatformInfo> platforms = new Vector<PlatformInfo>();
		if (array != null) {
			// The try wraps the whole loop, so the first malformed entry ends parsing and only the
			// entries before it are kept. For example, three entries with the second lacking
			// CheckSum yield one PlatformInfo.
			try {
				int len = array.length();
				for (int i = 0; i < len; i++) {
					JSONObject obj = array.getJSONObject(i);
					String type = obj.getString("PlatformType");
					String name = obj.getString("PlatformName");
					String sum = obj.getString("CheckSum");
					int loginType = obj.optInt("ClientLogin", 1);
					
					PlatformInfo info = new PlatformInfo(type, name, sum, loginType);
					platforms.add(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// a missing or blank value counts as 0
		String m_strHasAttention = this.response.getField("HasAttention");
		{
			int hasAttention = 0;
			if( (m_strHasAttention == null) || ( m_strHasAttention.trim().equals("".trim()) )) {
				m_strHasAttention = "0";			
			}
			// Any nonzero number sets testMode: "0" gives false and "3" gives true.
			hasAttention = Integer.parseInt(m_strHasAttention);
			
			SessionState2.testMode = (hasAttention == 0 ? false : true);
		}

		// Code 0 is delivered with the Vector even when parsing stopped early.
		deliverResult(response, errorCode, platforms);
	}

	private byte[] buildBody() {
		return new RequestEncoder((byte) 0, requestType, context).buildWithParams(buildParams());
	}

	/**
	 * An empty map, so the packet carries no parameters specific to this request.
	 */
	private HashMap buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		HashMap params = new HashMap();	
		return params;		
	}

	public int start(Context context, ResultCallback callback) {
		this.context = context;
		this.callback = callback;

		// Must precede sendRequest, which passes the listeners to the network engine.
		registerListeners();

		Logger.debug(tag,
				"begin request data!", this.context);

		int reqId = this.sendRequest();

		return reqId;
	}

	private int sendRequest() {
		// 1. init pendingRequest
		PendingRequest pendingRequest = new PendingRequest();
		NetworkEngine ne = NetworkEngine
				.getInstance();
		CommandRegistry cr = CommandRegistry
				.getInstance();
		// The returned id is kept in requestId, which every listener compares against incoming
		// task ids.
		requestId = ne.sendRequestWithBody(cr.getAddressName(requestType, ServiceType.serviceTokenA),
				buildBody(), pendingRequest, null,
				listeners, context);

		// 3. put in pendingRequests
		pendingRequests.put(
				Integer.valueOf(requestId),
				pendingRequest);

		return requestId;
	}

}
