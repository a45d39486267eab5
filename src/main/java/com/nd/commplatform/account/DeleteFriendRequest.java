/*
 * Asks the server to delete a friend by uin and, on status 0, also removes that uin from the local
 * FriendCache. requestDeleteFriend stores the uin, context and callback, registers callbacks and
 * sends the FriendUin parameter. handleResponse runs only for the matching requestId. Every parsed
 * status reaches deliverResult once after the switch, with a null payload. Status 2 clears
 * SessionState2 first; empty or invalid data yields -3, and network status or errors yield -2.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

import java.util.HashMap;

public class DeleteFriendRequest extends BaseRequest {
	private final short command = 307;

	private HashMap pending = new HashMap();
	private NetCallback listener;
	private ResponseParser response;
	/**
	 * Id of the current request; the callbacks ignore any other.
	 */
	private int requestId;
	private String friendUin;
    
	/**
	 * Status and error handlers report -2 only for nonzero codes on the current id.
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
	 * Passes requestId and listener to attachHandler and drops the pending entry; exceptions are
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
	 * Called only after the server reports 0, so a failed delete leaves the local cache untouched.
	 */
	private void removeLocalFriend() {
		FriendCache.getInstance().removeFriend(friendUin);
	}
	
	private void handleResponse(int requestID) {
		PendingRequest request = (PendingRequest) pending.get(requestID);
		// Runs before any result is delivered, so the pending entry is dropped on every outcome.
		unregisterListener();
		if (request.getData() != null && request.getData().length != 0) {
			response = new ResponseParser(request.getData());
			if (!response.isValid()) {
				Logger.error(tag, "Invalid data!", context);
				deliverResult(response, -3, null);
			} else {
				int sessionId = response.getSessionId();
				// The branches only apply side effects; the result is delivered once after the
				// switch.
				switch (sessionId) {
				case 0:
					Logger.debug(tag, "success request data!", context);
					removeLocalFriend();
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
				// Shared delivery for every parsed status, after the cache or session state has
				// been updated.
				deliverResult(response, sessionId, null);
			}
		} else {
			deliverResult(response, -3, null);
		}
	}
	
	/**
	 * Uses the serviceTokenE address for command and stores the returned id in requestId and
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
		RequestEncoder encoder = new RequestEncoder((byte) 0, command, context);
		return encoder.buildWithParams(buildParams());
    }

	private HashMap buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		RequestParams params = new RequestParams();
		params.addParam("FriendUin", friendUin);
		return params;
	}
    
    /**
     * Returns the engine's request id; listeners must exist before sendRequest passes them to the
     * engine.
     */
    public int requestDeleteFriend(String friendUin, Context context, ResultCallback callback) {
    	this.friendUin = friendUin;
		this.context = context;
        this.callback = callback;
        registerListeners();
        Logger.debug(tag, "begin request data!", context);
        return sendRequest();
    }
}
