/*
 * Sends a phone number and a verification code as a parameterized packet under protocol code 59
 * through the NetworkEngine singleton. The reply buffer waits in pendingRequests until the
 * response listener passes the matching id to handleResponse. On session code 0, parseResult
 * builds an OperationResult from the reply's HasReward and Result fields and delivers it with the
 * reply's ResultCode. Code 2 clears the shared session state. Nonzero status or error events
 * deliver -2, and empty or invalid bodies deliver -3.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

import java.util.HashMap;

public class VerifyCodeRequest extends BaseRequest {
	
	private final short protocolCode = 59;
	private String verifyCode;
	private String phoneNo;
	private ResponseParser response;
	private NetCallback listener;
	/**
	 * Created at declaration, so no constructor is needed before execute.
	 */
	private HashMap pendingRequests = new HashMap();
	private int requestId;
	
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
				if (code != 0 
						&& id == requestId) {
					deliverResult(response, -2, null);
				}
			}
		});
		
		// The error listener uses the same test as the others, nested: same id and a nonzero code.
		listener.setErrorListener(new NetCallback.ExceptionListener() {
			@Override
			public void onError (int id, int code, Exception error)
			{
				if (id == requestId) {
					if (code != 0) {
						deliverResult(response, -2, null);
					}
				}
			}
		});
	}
	
	/**
	 * ResultCode defaults to 0 when missing or blank, and that value, not the session code,
	 * becomes the delivered code.
	 */
	private void parseResult ()
	{
		String resultCodeStr = response.getField("ResultCode");
		if (resultCodeStr == null || resultCodeStr.trim().equals("".trim())) {
			resultCodeStr = "0";
		}
		OperationResult results = new OperationResult();
		String HasReward = response.getField("HasReward");
		if (HasReward == null || HasReward.trim().equals("".trim())) {
			HasReward = "0";
		}
		
		String message = response.getField("Result");
		// Success is set only when HasReward parses to exactly 1: missing gives 0 and false, "1"
		// gives true, and "2" gives false. A non-numeric value makes Integer.parseInt throw.
		results.setSuccess(Integer.parseInt(HasReward) == 1);
		// The Result text is not normalized here, so the message may be null or blank.
		results.setMessage(message);
		
		deliverResult(response, Integer.parseInt(resultCodeStr), results);
	}
	
	private void handleResponse (int requestId)
	{
		// The entry is read before cancelRequest removes it.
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
			// 解析并递送结果.
			int sessionId = response.getSessionId();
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
	 * Passes the listener to the engine for this id and forgets the pending buffer; exceptions are
	 * printed only.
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
		// The engine's returned id becomes requestId, which the listeners compare against, and
		// also the map key for the buffer.
		requestId = engine.sendRequestWithBody(
				CommandRegistry.getAddressName(protocolCode, ServiceType.serviceTokenA),
				buildRequestBody(), pending, null, listener, context);
		pendingRequests.put(requestId, pending);
		
		return requestId;
	}
	
	private byte[] buildRequestBody ()
	{
		// Flag byte 2 with buildWithParams embeds the PhoneNo and VerifyCode map.
		RequestEncoder builder = 
			new RequestEncoder((byte)2, protocolCode, context);
		HashMap params = buildParams();
		
		return builder.buildWithParams(params);
	}
	
	private HashMap buildParams ()
	{
		Logger.debug("TAG", "Set request parameters!", context);
		RequestParams requestParams = new RequestParams();
		requestParams.addParam("PhoneNo", phoneNo);
		requestParams.addParam("VerifyCode", verifyCode);
		
		return requestParams;
	}

	/**
	 * Fields are set before sendRequest because buildParams reads them during the send; the
	 * engine's request id is returned.
	 */
	public int execute (String verifyCode, String phoneNo, 
			Context context, ResultCallback callback)
	{
		this.verifyCode = verifyCode;
		this.phoneNo = phoneNo;
		this.context = context;
		this.callback = callback;
		
		initCallbacks();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();	
	}
}
