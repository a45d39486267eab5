/*
 * Binds a phone number to an account. execute stores the user name, verify code and phone number,
 * builds a NetCallback, and sends a parameterized packet under protocol code 61 through the
 * NetworkEngine singleton. The engine fills a PendingRequest that stays in pendingRequests under
 * the returned id until the response listener hands that id to handleResponse. Results reach the
 * caller only through deliverResult: -2 for a nonzero status or error code, -3 for an empty or
 * invalid body, otherwise the parsed session code with no payload.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

import java.util.HashMap;

public class BindPhoneRequest extends BaseRequest {
	
	/**
	 * Command code used both to look up the service address and to build the packet.
	 */
	private final short protocolCode = 61;
	private ResponseParser response;
	private NetCallback listener;
	/**
	 * Maps a request id to the PendingRequest buffer the engine fills; an entry lives from
	 * sendRequest until cancelRequest.
	 */
	private HashMap pendingRequests;
	private int requestId;
	private String userName;
	private String verifyCode;
	private String phoneNo;
	
	public BindPhoneRequest ()
	{
		this.pendingRequests = new HashMap();
	}

	/**
	 * Each listener ignores ids other than the current requestId, so a reused instance reacts only
	 * to its latest send. The -2 calls pass whatever response was last parsed, which is null
	 * before the first parse.
	 */
	private void initCallbacks ()
	{
		this.listener = new NetCallback();
		listener.setResponseListener(new NetCallback.OnCompleteListener() {
			@Override
			public void onResponse (int id, int code) {
				if (id == requestId) {
					handleResponse(id);
				}
			}
		});
		listener.setStatusListener(new NetCallback.CodeListener() {
			@Override
			public void onStatus (int id, int code) {
				if (code != 0 && id == requestId) {
				    deliverResult(response, -2, null);
				}
			}
		});
		listener.setErrorListener(new NetCallback.ExceptionListener() {
			@Override
			public void onError (int id, int code, Exception error) {
				if (id == requestId
					&& code != 0) {
					deliverResult(response, -2, null);
				}
			}
		});
	}
	
	/**
	 * Hands the listener to the engine for this id and drops the pending entry; any exception is
	 * printed and swallowed.
	 */
	private void cancelRequest ()
	{
		try {
			NetworkEngine.getInstance().attachHandler(requestId, listener);
			pendingRequests.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void handleResponse (int param)
	{
		// Fetched before cancelRequest, because cancelRequest removes the entry from the map.
		PendingRequest pending = (PendingRequest)pendingRequests.get(param);
		cancelRequest();
		
		if (pending.getData() == null 
				|| pending.getData().length == 0) {
			deliverResult(response, -3, null);
			return;
		}
		
		response = new ResponseParser(pending.getData());
		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
            deliverResult(response, -3, null);
		} else {
			int sessionId = response.getSessionId();
			// The branches differ only in logging and the session reset; every valid response
			// reaches the single deliverResult after the switch, e.g. code 0 delivers (response,
			// 0, null).
			switch (sessionId)
			{
			case 0:
				Logger.debug(tag, "success request data!", context);
				break;
				
			case 2:
                Logger.error(tag, "this error code is " + sessionId, context);
                // Code 2 clears the shared session flag and ticket before the result is delivered.
                SessionState2.sessionActive = false;
                SessionState2.sessionTicket = null;
				break;
				
			default:
                Logger.error(tag, "this error code is " + sessionId, context);
				break;
			}
			deliverResult(response, sessionId, null);
		}
		
	}
	
	private int sendRequest ()
	{
		PendingRequest pending = new PendingRequest();
		NetworkEngine engine = NetworkEngine.getInstance();
		CommandRegistry.getInstance();
		requestId = engine.sendRequestWithBody(
				CommandRegistry.getAddressName(protocolCode, ServiceType.serviceTokenA),
				buildRequestBody(),
				pending, null, listener, context);
		pendingRequests.put(requestId, pending);
		return requestId;
	}
	
	private byte[] buildRequestBody ()
	{
		RequestEncoder encoder = 
			new RequestEncoder((byte)2, protocolCode, context);
		HashMap request = buildParams();
		return encoder.buildWithParams(request);
		
	}
	
	private HashMap buildParams ()
	{
		Logger.debug("TAG", "Set request parameters!", context);
		RequestParams params = new RequestParams();
		params.addParam("PhoneNo", phoneNo);
		params.addParam("VerifyCode", verifyCode);
		params.addParam("UserName", userName);
		
		return params;
	}

	/**
	 * initCallbacks must run before sendRequest because the listener is passed to the engine with
	 * the send; the returned value is the engine's request id.
	 */
	public int execute (String userName, String verifyCode, String phoneNo,
			Context context, ResultCallback callback)
	{
		this.userName = userName;
		this.verifyCode = verifyCode;
		this.phoneNo = phoneNo;
		this.context = context;
		this.callback = callback;
		
		initCallbacks();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
}
