/*
 * Submits a user name and a new password as a parameterized packet under protocol code 62 through
 * the NetworkEngine singleton. The engine's reply buffer is held in pendingRequests until the
 * response listener passes the matching id to handleResponse, which removes the entry and parses
 * the buffer. A valid reply with session code 0 is delivered with its own ResultCode and the
 * Result text as payload. Code 2 also clears the shared session state. Nonzero status or error
 * events deliver -2, and empty or invalid bodies deliver -3.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

import java.util.HashMap;

public class ResetPasswordRequest extends BaseRequest {
	
	/**
	 * Protocol code used for the address lookup and for the encoder.
	 */
	private final short protocolCode = 62;
	private ResponseParser response;
	private NetCallback listener;
	private HashMap pendingRequests;
	private int requestId;
	private String userName;
	private String newPassword;
	
	public ResetPasswordRequest ()
	{
		this.pendingRequests = new HashMap();
	}

	/**
	 * All listeners compare the event id with requestId, so events for other sends are ignored.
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
	 * A missing or blank ResultCode defaults to 0, so a reply without one is delivered as code 0.
	 * A non-numeric value makes Integer.parseInt throw NumberFormatException.
	 */
	private void parseResult ()
	{
		String resultCodeStr = response.getField("ResultCode");
		if (resultCodeStr == null || resultCodeStr.trim().equals("".trim())) {
			resultCodeStr = "0";
		}
		String message = response.getField("Result");
		// A blank Result is normalized to null, so the caller receives either real text or null.
		if (message == null || message.trim().equals("".trim())) {
			message = null;
		}
		
		deliverResult(response, Integer.parseInt(resultCodeStr), message);
	}
	
	private void handleResponse (int param)
	{
		// Fetched before cancelRequest, which removes the entry.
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
			// Session code 0 hands off to parseResult, which delivers the ResultCode. Every other
			// code is delivered as-is with a null payload.
			switch (sessionId)
			{
			case 0:
				Logger.debug(tag, "success request data!", context);
				parseResult();
				break;
				
			case 2:
                Logger.error(tag, "this error code is " + sessionId, context);
                SessionState2.sessionActive = false;
                SessionState2.sessionTicket = null;
				deliverResult(response, sessionId, null);
				break;
				
			default:
                Logger.error(tag, "this error code is " + sessionId, context);
				deliverResult(response, sessionId, null);
				break;
			}
		}
	}
	
	/**
	 * Registers the listener with the engine for this id and drops the pending entry; failures are
	 * only printed.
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
		// Flag byte 2 is paired with buildWithParams, so the parameter map goes into the packet.
		RequestEncoder encoder = 
			new RequestEncoder((byte)2, protocolCode, context);
		HashMap params = buildParams();

		return encoder.buildWithParams(params);
	}
	
	private HashMap buildParams ()
	{
		Logger.debug("TAG", "Set request parameters!", context);
		// RequestParams is returned as the HashMap the encoder takes; the keys must match the
		// field names the service expects.
		RequestParams params = new RequestParams();
		
		params.addParam("UserName", userName);
		params.addParam("NewPassword", newPassword);
		
		return params;
	}

	/**
	 * Stores the inputs before initCallbacks and sendRequest, since buildParams reads them while
	 * the packet is built.
	 */
	public int execute (String userName, String newPassword, 
			Context context, ResultCallback callback)
	{
		this.userName = userName;
		this.newPassword = newPassword;
		this.context = context;
		this.callback = callback;

		initCallbacks();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
}
