/*
 * Fetches a version record from the update address, not through a protocol code. sendRequest asks
 * NetworkEngine for ServiceType.updateUrl without a body, and the response listener routes the
 * reply into handleResponse. There the bytes are decoded as UTF-8, parsed as a JSON object, and
 * its Ver and Data strings are delivered as a map under the keys ver and data with code 0. Nonzero
 * status or error events give -2, and empty bodies or malformed JSON give -3.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionDataRequest extends BaseRequest {
	
	/**
	 * Returns null when the object is null, the key is absent or holds JSON null, or getString
	 * throws JSONException.
	 */
	private String getStringField (JSONObject object, String name)
	{
		if (object != null && !object.isNull(name)) {
			try {
				return object.getString(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	private ResponseParser response;
	/**
	 * Holds the Context from execute; sendRequest passes this field to the engine.
	 */
	private Context context3;
	private NetCallback listener;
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
	
	/**
	 * The parameter shadows the field; the listener only calls this when they match. The pending
	 * entry is read before cancelRequest removes it.
	 */
	private void handleResponse (int requestId)
	{
		PendingRequest pending = (PendingRequest)pendingRequests.get(requestId);
		cancelRequest();
		if (pending.getData() == null || pending.getData().length == 0) {
			deliverResult(response, -3, null);
			return;
		}
		
		byte[] data = pending.getData();
		try {
			String ret = new String(data, "utf-8");
			// The body must be a JSON object; an array or plain text throws JSONException and
			// leads to -3.
			JSONObject object = new JSONObject(ret);
			String version = getStringField(object, "Ver");
			String updateData = getStringField(object, "Data");
			
			HashMap hashMap = new HashMap();
			// Either value may be null if its field is missing.
			hashMap.put("ver", version);
			hashMap.put("data", updateData);
			deliverResult(response, 0, hashMap);
		} catch (JSONException e) {
			e.printStackTrace();
			deliverResult(response, -3, null);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}
	
	private int sendRequest ()
	{
		PendingRequest pending = new PendingRequest();
		// The engine's id becomes requestId and the map key for the pending buffer.
		requestId = NetworkEngine.getInstance().sendRequest(
				ServiceType.updateUrl, pending, null, listener, context3);
		pendingRequests.put(requestId, pending);
		return requestId;
	}

	public int execute (Context context, ResultCallback callback)
	{
		this.context3 = context;
		this.callback = callback;
		initCallbacks();
		Logger.debug(tag, "begin request data!", context);
		
		return sendRequest();
	}
}
