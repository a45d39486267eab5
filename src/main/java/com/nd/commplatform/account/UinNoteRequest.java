/*
 * Sends a note to a set of uins. requestSendNote joins the uin list into a comma-separated string,
 * stores the note, context and callback, registers network callbacks and sends the UinList and
 * Note parameters. The encoder is created with a first argument of 1, while the other requests
 * here pass 0. handleResponse matches the reply to requestId, and each parsed status is delivered
 * once after the switch with a null payload. Status 2 first clears SessionState2, empty or invalid
 * data gives -3, and network status or errors give -2.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class UinNoteRequest extends BaseRequest {
	private final short command = 311;

	private HashMap pending = new HashMap();
	private NetCallback listener;
	private ResponseParser response;
	private int requestId;
	/**
	 * Comma-joined uins, or "" when the caller passes none; rebuilt on every requestSendNote call.
	 */
	private String uinList;
	private String note;
    
	/**
	 * Status and error handlers deliver -2 only for nonzero codes on the current id.
	 */
	private void registerListeners() {
		listener = new NetCallback();
        listener.setResponseListener(new NetCallback.OnCompleteListener() {
			@Override
			public void onResponse(int requestID, int hashCode) {
				if (requestID == requestId) {
					handleResponse(requestID);
				}
			}
        });
        listener.setStatusListener(new NetCallback.CodeListener() {
			@Override
			public void onStatus(int requestID, int responseCode) {
				if (responseCode != 0 && requestID == requestId) {
					deliverResult(response, -2, null);
				}
			}
        });
        
        listener.setErrorListener(new NetCallback.ExceptionListener() {
			@Override
			public void onError(int requestID, int reason, Exception exception) {
				if (requestID == requestId && reason != 0) {
					deliverResult(response, -2, null);
				}
			}
        });
	}
	
	/**
	 * Passes requestId and listener to attachHandler and removes the pending entry; exceptions are
	 * printed and swallowed.
	 */
	private void unregisterListener() {
        try {
            NetworkEngine.getInstance().attachHandler(requestId, listener);
            pending.remove(Integer.valueOf(requestId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * The pending entry is read and dropped before the data is checked; a null or zero-length body
	 * gives -3.
	 */
	private void handleResponse(int requestID) {
		PendingRequest request = (PendingRequest) pending.get(requestID);
		unregisterListener();
		if (request.getData() != null && request.getData().length != 0) {
			response = new ResponseParser(request.getData());
			if (!response.isValid()) {
				Logger.error(tag, "Invalid data!", context);
				deliverResult(response, -3, null);
			} else {
				int sessionId = response.getSessionId();
				// The branches only log or clear session state; the result is delivered once after
				// the switch.
				switch (sessionId) {
				case 0:
					Logger.debug(tag, "success request data!", context);
					break;
				case 2:
					Logger.error(tag, "this error code is " + sessionId, context);
					SessionState2.sessionActive = false;
					SessionState2.sessionTicket = null;
					break;
				default:
					Logger.error(tag, "this error code is " + sessionId, context);
					break;
				}
				deliverResult(response, sessionId, null);
			}
		} else {
			deliverResult(response, -3, null);
		}
	}
	
	/**
	 * Uses the serviceTokenE address for command and records the returned id in requestId and
	 * pending.
	 */
	private int sendRequest() {
        PendingRequest request = new PendingRequest();
        NetworkEngine engine = NetworkEngine.getInstance();
        String url = CommandRegistry.getInstance().getAddressName(command,
        					ServiceType.serviceTokenE);
        requestId = engine.sendRequestWithBody(url, buildRequestBody(), request,
                null, listener, context);
        pending.put(requestId, request);
        return requestId;
    }

	private byte[] buildRequestBody() {
		RequestEncoder encoder = new RequestEncoder((byte) 1, command, context);
		return encoder.buildWithParams(buildParams());
    }

	private HashMap buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		RequestParams params = new RequestParams();
		params.addParam("UinList", uinList);
		params.addParam("Note",note);
		return params;
	}
    
    /**
     * Returns the engine's request id. Every list element is cast to String, so the list must hold
     * only strings.
     */
    public int requestSendNote(List vecUinList, String note, Context context, ResultCallback callback) {
    	uinList = null;
    	if (vecUinList != null && !vecUinList.isEmpty()) {
    		// Each uin is appended with a trailing comma and the last character is then cut, e.g.
    		// ["11", "22"] builds "11,22," and becomes "11,22".
    		StringBuffer buff = new StringBuffer();
			Iterator it = vecUinList.iterator();
			while(it.hasNext()) {
				String uin = (String)it.next();
				buff.append(uin + ",");
			}
			if(buff != null && buff.length() > 0) {
				uinList = buff.substring(0, buff.length() - 1);
			}
		}
    	// uinList is cleared at the start of each call, so a null or empty list falls back to "".
    	if(uinList == null) {
    		uinList = "";
    	}
    	this.note = note;
		
		this.context = context;
        this.callback = callback;
        registerListeners();
        Logger.debug(tag, "begin request data!", context);
        return sendRequest();
    }
}
