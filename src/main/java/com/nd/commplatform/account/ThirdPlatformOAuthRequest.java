/*
 * Asks the server for OAuth login addresses for a given third-party platform and delivers them to
 * the ResultCallback as an AuthInfo. start stores the platform type, context and callback, and
 * registers listeners before sending the platform type and an OAuth version. onResponse checks the
 * reply and passes code 0 to parseOAuthUrl. Transport failures yield -2, and empty or invalid data
 * yields -3.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.AuthInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class ThirdPlatformOAuthRequest extends BaseRequest {
	private short requestType = 32;
	/**
	 * Set on each start call and sent as the ThirdplatformType parameter.
	 */
	private String platformType;

	private HashMap pendingRequests;

	private int requestId;

	private ResponseParser response;

	private NetCallback listeners;

	public ThirdPlatformOAuthRequest() {
		pendingRequests = new HashMap();
	}

	private void registerListeners() {
		listeners = new NetCallback();
		listeners
				.setResponseListener(new NetCallback.OnCompleteListener() {
					public void onResponse(int taskId,
							int errorCode) {
						if (taskId == requestId) {
							ThirdPlatformOAuthRequest.this.onResponse(taskId);
						}
					}
				});
		listeners
				.setStatusListener(new NetCallback.CodeListener() {
					public void onStatus(int taskId,
							int errorCode) {
						if (errorCode != 0) {
							if (taskId == requestId) {
								deliverResult(response, -2, null);
							}
						}
					}
				});
		listeners
				.setErrorListener(new NetCallback.ExceptionListener() {
					public void onError(int taskId,
							int connection, Exception e) {
						if (taskId == requestId) {
							if (connection != 0) {
								deliverResult(response, -2, null);
							}
						}
					}
				});
	}
	
	private void cancelRequest() {
		// Passes requestId and listeners to attachHandler and removes the pending entry; any
		// exception is printed and otherwise ignored.
		try {
			NetworkEngine.getInstance()
			.attachHandler(requestId,
					listeners);
			pendingRequests.remove(Integer
					.valueOf(requestId));		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	private void onResponse( int pendingRequstId ) {
		// Must be read before cancelRequest removes the entry.
		PendingRequest pendingReq = (PendingRequest) pendingRequests.get(pendingRequstId);
		cancelRequest();
		// check data or errorcode
		if (pendingReq.getData() == null
				|| pendingReq.getData().length == 0) {
			deliverResult(response, -3, null);
			return;
		}
		this.response = new ResponseParser(
				pendingReq.getData());
		if (!this.response.isValid()) {
			Logger.error(
					tag, "Invalid data!",
					context);
			deliverResult(response, -3, null);
			return;
		}

		// disp error
		int errorCode = this.response
				.getSessionId();

		// Code 2 also clears sessionActive and sessionTicket; other nonzero codes are delivered
		// with null contents.
		switch (errorCode) {
		case 0:
			// parseOAuthUrl delivers the result itself
			Logger
					.debug(tag, "success request data!",
							context);
			errorCode = parseOAuthUrl();	
			break;
			
		case 2:
			Logger.error(
					tag,
					"this error code is "
							+ errorCode,
					context);
			SessionState2.sessionActive = false;
			SessionState2.sessionTicket = null;
			deliverResult(response, errorCode, null);
			break;
		default:
			Logger.error(
					tag,
					"this error code is "
							+ errorCode,
					context);
			deliverResult(response, errorCode, null);
			break;
		}
	}
	
	private int sendRequest() {
		// 1. init pendingRequest
		PendingRequest pendingRequest = new PendingRequest();
		NetworkEngine ne = NetworkEngine.getInstance();
		CommandRegistry cr = CommandRegistry.getInstance();
		// The new id replaces requestId, so the listeners ignore events for any earlier request
		// from this instance.
		this.requestId = ne.sendRequestWithBody(cr.getAddressName(this.requestType, ServiceType.serviceTokenA), 
				this.buildBody(), pendingRequest, null, listeners, context);

		// 3. put in pendingRequests
		pendingRequests.put(
				Integer.valueOf(this.requestId),
				pendingRequest);

		return this.requestId;
	}
	
	private byte[] buildBody() {
		RequestEncoder encoder = new RequestEncoder(
				(byte) 0, this.requestType,
				this.context);
		byte[] body = encoder.buildWithParams(this.buildParams());
		return body;
	}

	private HashMap buildParams() {
		Logger.debug("TAG", "Set request parameters!", this.context);
		// RequestParams is returned where a HashMap is expected; addParam fills it, and
		// RequestEncoder.buildWithParams receives it like a plain map.
		RequestParams params = new RequestParams();
		params.addParam("ThirdplatformType", this.platformType);		
		params.addParam("OAuthVersion", "2");
		
		return params;		
	}
	
	private int parseOAuthUrl() {
		// Missing keys take defaults: empty strings for the login and backup addresses and a
		// preset address for CallBackUrl.
		JSONObject jsonObj = this.response.parseJson();
		String strLoginUrl = jsonObj.optString("loginUrl", "");
		String strBackupUrl = jsonObj.optString("BackupUrl", "");
		String strCallbackUrl = jsonObj.optString("CallBackUrl", "http://portal.example");	
		
		
		// Success is reported with code 0 whatever the fields held, even when both login addresses
		// are empty.
		deliverResult(response,
				0,
				new AuthInfo(strLoginUrl, strBackupUrl, strCallbackUrl));
		
		return 0;
	}

	public int start(String type, Context context, ResultCallback callback) {
		this.platformType = type;
		this.context = context;
		this.callback = callback;
		
		// Must precede sendRequest, since the listeners are handed to the network engine there.
		this.registerListeners();

		Logger.debug(this.tag, "begin request data!",
				context);
		int reqId = this.sendRequest();

		return reqId;
	}
}
