/*
 * Sends a parameterless request under protocol code 63 through the NetworkEngine singleton and
 * waits for the listener to route the reply into handleResponse. A valid reply with session code 0
 * is turned into a KeyValuePair of its Prize and Result fields and delivered with the reply's own
 * ResultCode. Code 2 clears the shared session state, and other codes are delivered without a
 * payload. Nonzero status or error events give -2, and empty or invalid bodies give -3.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

import java.util.HashMap;

public class LotteryRequest extends BaseRequest {
	
	private final short protocolCode = 63;
	private int requestId;
	private NetCallback listener;
    private ResponseParser response;
    private HashMap pendingRequests;
    
	public LotteryRequest()
	{
		this.pendingRequests = new HashMap();
	}

	/**
	 * The three listeners share one rule: act only when the event id equals requestId, and for
	 * status or error events only on a nonzero code.
	 */
	private void initCallbacks ()
	{
		listener = new NetCallback();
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
	 * ResultCode, not the session code, becomes the delivered code: missing or blank defaults to
	 * 0, and e.g. "5" delivers 5. Prize becomes the key and Result the value, both possibly null.
	 */
	private void parseLotteryResult ()
	{
		KeyValuePair keyValuePair = new KeyValuePair();
		String lottery = response.getField("ResultCode");
		if (lottery == null || lottery.trim().equals("".trim())) {
			lottery = "0";
		}
		
		String result = response.getField("Result");
		String prize = response.getField("Prize");
		keyValuePair.setKey(prize);
		keyValuePair.setValue(result);
		
		deliverResult(response, Integer.parseInt(lottery), keyValuePair);
	}
	
	/**
	 * The parameter shadows the field, but the listener only calls this when the two are equal.
	 */
	private void handleResponse (int requestId)
	{
		// Read before cancelRequest removes the entry.
		PendingRequest pending = (PendingRequest)pendingRequests.get(requestId);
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
			switch (sessionId)
			{
			case 0:
				Logger.debug(tag, "success request data!", context);
				parseLotteryResult();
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
	 * Gives the listener to the engine for this id and removes its pending buffer; exceptions are
	 * printed and ignored.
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
		// The buffer is stored under the engine's id so handleResponse can find it when the
		// listener fires.
		pendingRequests.put(requestId, pending);
		return requestId;
	}
	
	private byte[] buildRequestBody ()
	{	
		RequestEncoder encoder = 
			new RequestEncoder((byte)0, protocolCode, context);
		
		return encoder.buildPacket();
	}

	/**
	 * initCallbacks runs first because sendRequest passes the listener to the engine.
	 */
	public int execute (Context context, ResultCallback callback)
	{
		this.context = context;
		this.callback = callback;
		
		initCallbacks();
		Logger.debug(tag, "begin request data!", context);
		
		return sendRequest();	
	}

}
