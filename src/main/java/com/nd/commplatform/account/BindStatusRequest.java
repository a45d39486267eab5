/*
 * Queries an account's phone-binding state. execute sends a parameterless packet under protocol
 * code 55, and the response listener routes the engine's buffer into handleResponse. A valid
 * response with session code 0 becomes a DisplayInfo in notifyBindStatus and is delivered with
 * code 0. Code 2 clears the shared session state, and any other code is delivered without a
 * payload. Network status or error events yield -2 and empty or invalid bodies -3, all through
 * deliverResult.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

import java.util.HashMap;

public class BindStatusRequest extends BaseRequest {

	private final short protocolCode = 55;
	private ResponseParser response;
	private NetCallback listener;
	private HashMap pendingRequests;
	private int requestId;
	
	public BindStatusRequest ()
	{
		this.pendingRequests = new HashMap();
	}

	/**
	 * Listeners act only when the event id matches requestId; a nonzero status or error code
	 * delivers -2 with the last parsed response, null if none.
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
		PendingRequest pending = (PendingRequest)pendingRequests.get(param);
		// The entry is read before cancelRequest removes it from pendingRequests.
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
			// Each branch delivers on its own, so the success branch leaves delivery to
			// notifyBindStatus.
			switch (sessionId)
			{
			case 0:
				Logger.debug(tag, "success request data!", context);
				notifyBindStatus(sessionId);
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
	
	/**
	 * Reads fields from the parsed response, so it runs only after handleResponse has set
	 * response.
	 */
	private void notifyBindStatus (int sessionId)
	{
		DisplayInfo displayInfo = new DisplayInfo();
		String needBind = response.getField("NeedBind");
		String HasActivity = response.getField("HasActivity");
		// A missing or blank NeedBind defaults to "1", so setBound gets true; "0" gives false and
		// "3" gives true, since any nonzero value counts. A non-numeric value makes
		// Integer.parseInt throw NumberFormatException, which is not caught here.
		if (needBind == null || needBind.trim().equals("".trim())) {
			needBind = "1";
		}
		
		displayInfo.setBound(Integer.parseInt(needBind) != 0);
		// HasActivity defaults the other way: missing or blank becomes "0", so setVisible gets
		// false.
		if (HasActivity == null || HasActivity.trim().equals("".trim())) {
			HasActivity = "0";
		}
		
		displayInfo.setVisible(Integer.parseInt(HasActivity) != 0);
		
		String activityInfo = response.getField("ActivityInfo");
		// ActivityInfo is passed unchanged, null included.
		displayInfo.setTitle(activityInfo);
		
		String phoneNo = response.getField("PhoneNo");
		// A blank or missing PhoneNo becomes a null summary rather than an empty string.
		if (phoneNo != null && !phoneNo.trim().equals("".trim())) {
			displayInfo.setSummary(phoneNo);
		} else {
			displayInfo.setSummary(null);
		}
		
		deliverResult(response, sessionId, displayInfo);
	}
	
	private byte[] buildRequestBody ()
	{
		RequestEncoder encoder = 
			new RequestEncoder((byte)0, protocolCode, context);
		
		return encoder.buildPacket();
	}

	public int execute (Context context, ResultCallback callback)
	{
		this.context = context;
		this.callback = callback;

		initCallbacks();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
}
