/*
 * Asks the server for the current user's friend list and hands the callback a List of
 * AppCredentials, one per entry. getFriendList stores the context and callback and registers
 * listeners that filter by id. send then posts a packet without parameters and files the
 * PendingRequest by id. onResponse drops the pending entry, validates the reply, and then either
 * parses FriendList or reports the status. Code 2 also clears the shared session state on the main
 * thread. Network status and error events report -2, and empty or invalid data reports -3.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.AppCredentials;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFriendListRequest extends BaseRequest {

	/**
	 * Command number used for both the address lookup and the packet header.
	 */
	private final short command = 315;
	private NetCallback listener;
	private ResponseParser response;
	private int requestId;
	private HashMap pendingRequests = new HashMap();

	private void registerListeners() {
		this.listener = new NetCallback();
		this.listener.setResponseListener(new NetCallback.OnCompleteListener() {
			@Override
			public void onResponse(int requestId, int responseKey) {
				if (requestId == GetFriendListRequest.this.requestId) {
					GetFriendListRequest.this.onResponse(requestId);
				}
			}
		});

		this.listener.setStatusListener(new NetCallback.CodeListener() {
			@Override
			public void onStatus(int requestId, int statusCode) {
				// A non-zero status for this id reports -2; response may still be null at this
				// point.
				if ((statusCode != 0)
						&& (requestId == GetFriendListRequest.this.requestId)) {

					deliverResult(GetFriendListRequest.this.response,
							-2, null);
				}

			}

		});


		this.listener.setErrorListener(new NetCallback.ExceptionListener() {
			@Override
			public void onError(int requestId, int requestLevel, Exception ex) {
				if (requestId == GetFriendListRequest.this.requestId) {
					// Errors at level 0 are ignored; any other level reports -2.
					if (requestLevel != 0)
					deliverResult(GetFriendListRequest.this.response,
							-2, null);
				}

			}

		});
	}

	/**
	 * Posts the session reset to the front of the main looper queue, so it runs later on the main
	 * thread. The deliverResult that follows in onResponse may therefore run before the flags are
	 * cleared.
	 */
	private void clearSession() {
		Handler handler = new Handler(context.getMainLooper());
		Runnable runable = new Runnable() {
			@Override
			public void run() {
				SessionState2.sessionActive = false;
				SessionState2.sessionTicket = null;
			}
		};
		handler.postAtFrontOfQueue(runable);
	}

	private void unregisterListener() {
		try {
			NetworkEngine.getInstance().attachHandler(requestId, listener);
			pendingRequests.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void onResponse(int requestId) {
		PendingRequest pendingRequest = (PendingRequest) pendingRequests
				.get(requestId);
		// The pending entry is removed only after its PendingRequest was read into the local
		// above, so the reply data stays reachable.
		unregisterListener();
		if ((pendingRequest.getData() != null)
				&& (pendingRequest.getData().length != 0)) {
			response = new ResponseParser(pendingRequest.getData());
			if (response.isValid()) {
				int statusCode = response.getSessionId();

				switch (statusCode) {
				case 0:
					Logger.info(tag, "success request data!", context);
					parseFriendList(statusCode);
					break;
				// Code 2 clears the session through clearSession and still reports 2 with no data.
				case 2:

				{
					Log.d("GetFriendSimpleInfoAct","true") ;
					Logger.error(tag,
							"this error code is " + statusCode, context);
					clearSession();
					deliverResult(response, statusCode, null);
				}
					
					break;
				default:
					Logger.error(tag,
							"this error code is " + statusCode, context);
					deliverResult(response, statusCode, null);
					break;
				}
			} else {
				Logger.error(tag, "Invalid data!", context);
				deliverResult(response, -3, null);
			}
		} else {
			deliverResult(response, -3, null);
		}

	}

	private int send() {
		PendingRequest pendingRequest = new PendingRequest();
		NetworkEngine networkEngine = NetworkEngine.getInstance();
		CommandRegistry.getInstance();
		String addressType = CommandRegistry.getAddressName(
				this.command, ServiceType.serviceTokenE);
		requestId = networkEngine.sendRequestWithBody(addressType,
				buildBody(), pendingRequest, null, listener, context);
		pendingRequests.put(requestId, pendingRequest);
		return requestId;
	}

	private byte[] buildBody() {
		// Built without a parameter map, from the byte 0, the command and the context.
		return new RequestEncoder((byte) 0,
				(short) command, context).buildPacket();
	}

	private void parseFriendList(int statusCode) {

		// The list is created first, so a missing or empty FriendList delivers an empty list, not
		// null.
		List<AppCredentials> users = new ArrayList<AppCredentials>();

		JSONArray friendList = response.getArray("FriendList");
		if ((friendList != null) && (friendList.length() > 0)) {
			int count = friendList.length();
			for (int i = 0; i < count; i++) {
				try {
					JSONObject o = friendList.getJSONObject(i);
					AppCredentials user = new AppCredentials();

					// Uin goes to appId, Comment to appKey and UpdateTime to appSecret. getString
					// throws JSONException when a key is absent.
					user.setAppId(o.getString("Uin"));
					user.setAppKey(o.getString("Comment"));
					user.setAppSecret(o.getString("UpdateTime"));
					
					users.add(user);
				} catch (JSONException e) {

					// A malformed entry is printed and skipped, so the list can be shorter than
					// the array. For example, with 3 entries where the second lacks Comment, 2
					// users are delivered.
					e.printStackTrace();
				}
			}
		}

		deliverResult(response, statusCode, users);
	}

	/**
	 * Returns the request id. registerListeners must run before send because send passes the
	 * listener to NetworkEngine.
	 */
	public int getFriendList(Context curContext, ResultCallback resultCallback) {

		this.context = curContext;
		this.callback = resultCallback;

		registerListeners();
		Logger.info(tag, "begin request data!", context);
		return send();
	}
}
