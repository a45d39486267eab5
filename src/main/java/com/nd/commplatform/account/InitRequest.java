/*
 * Sends a login request with a user id, password, name and remember flag to the account server
 * and, when the reply reports success, copies its fields into the static SessionState2 and the
 * saved login preferences. startRequest stores the inputs, builds the listener and then calls
 * sendRequest, which passes that listener to NetworkEngine, so the listener must exist before
 * sending. Each listener callback acts only for requestId. handleResponse takes the buffered reply
 * from pendingRequests, parses it and branches on its code, and each path ends in one
 * deliverResult call.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.text.TextUtils;

import com.nd.commplatform.ResultCallback;

import java.util.HashMap;

public class InitRequest extends BaseRequest {
	private ResponseParser response;
	private boolean remember;
	private String clientId;
	private String clientSecret;
	private String clientName;
	/**
	 * Id returned by NetworkEngine for the current send; the listener callbacks compare against
	 * it.
	 */
	private int requestId;
	private NetCallback listener;
	/**
	 * Maps a request id (autoboxed Integer) to the PendingRequest that receives the reply bytes.
	 */
	private HashMap pendingRequests;
	/**
	 * Set to true only when the reply flag field equals "1"; nothing in this class sets it back to
	 * false.
	 */
	private boolean enabled = false;

	public InitRequest(boolean test) {
		pendingRequests = new HashMap();
	}

	private void registerListeners() {
		listener = new NetCallback();
		listener.setResponseListener(new NetCallback.OnCompleteListener() {
			@Override
			public void onResponse(int sessionId, int size) {
				if (sessionId == requestId) {
					handleResponse(sessionId);
				}
			}
		});
		listener.setStatusListener(new NetCallback.CodeListener() {
			@Override
			public void onStatus(int sessionId, int status) {
				// Any non-zero status for this request is reported to the callback as result -2.
				if (status != 0 && sessionId == requestId) {
					deliverResult(response, -2, null);
				}
			}
		});
		listener.setErrorListener(new NetCallback.ExceptionListener() {
			@Override
			public void onError(int sessionId, int session, Exception exception) {
				if (sessionId == requestId && session != 0) {
					deliverResult(response, -2, null);
				}
			}
		});
	}

	/**
	 * Returns 0 when the reply's sub-code field is absent, its parsed value when numeric, or 3001
	 * when parsing fails; e.g. "12" gives 12 and leaves SessionState2 untouched. Session fields
	 * are copied only when the result is 0.
	 */
	private int initConfig() {
		String key = response.getField(BitmapUtil.decodeString("AD9A8C8A938BBC909B9A"));
		int subError = 0;
		if (key != null) {
			try {
				subError = Integer.parseInt(key);
			} catch (Exception e) {
				subError = 3001;
			}
		}
		if (subError == 0) {
			SessionState2.userId = response.getField(BitmapUtil.decodeString("AA9691"));
			SessionState2.sessionKey = response.getField(BitmapUtil.decodeString("AA8C9A8DB19E929A"));
			SessionState2.accountName = response.getField(BitmapUtil.decodeString("B1969C94B19E929A"));
			SessionState2.accountPassword = response.getField(BitmapUtil.decodeString("AF4BBD32CC2D591FA4F011"));
			SessionState2.deviceId = response.getField(BitmapUtil.decodeString("B39E8C8BAA8F93909E9BBC90918B9E9C8BAB96929A"));
			SessionState2.subscriberId = response.getField(BitmapUtil.decodeString("BE8A8B90B390989691AC969891"));
			SessionState2.sessionTicket = response.getField(BitmapUtil.decodeString("AC9A8C8C969091B69B"));
			
			SessionState2.avatarUrl = response.getField(BitmapUtil.decodeString("BC979A9C94AC8A92"));
			
			// Both flags are cleared before the name and sign are written and set again
			// afterwards, so they end as true.
			LoginPrefs.saveSavePassword(context, false);
			LoginPrefs.saveAutoLogin(context, false);
			LoginPrefs.saveUserName(context, SessionState2.sessionKey);
			LoginPrefs.saveAutoLoginSign(context, SessionState2.subscriberId);
			LoginPrefs.saveSavePassword(context, true);
			LoginPrefs.saveAutoLogin(context, true);
			String lPort = response.getField(BitmapUtil.decodeString("B29E87AA8C9A8DBC908A918B"));
			// A blank port keeps the previous listenPort; non-numeric text makes Integer.valueOf
			// throw, which is not caught here.
			if ((lPort != null) && (!lPort.trim().equals("".trim()))) {
				SessionState2.listenPort = Integer.valueOf(lPort);
			}
			SessionState2.sessionActive = true;
			String flag = response.getField(BitmapUtil.decodeString("B68CB088919A8D"));
			if ((flag != null) && (flag.equals("1"))) {
				enabled = true;
			}
			// The history record and reloaded login state come before notifyLogin.
			SearchHistory.addRecord(context, SessionState2.sessionKey, SessionState2.subscriberId);
			LoginPrefs.loadLoginState(context);
			SessionState2.exiting = false;
			LoginNotifier.notifyLogin(context);
			subError = 0;
		}
		return subError;
	}

	private void handleResponse(int sessionId) {
		// Looked up before unregisterRequest, which removes the entry from the map.
		PendingRequest pendingRequest = (PendingRequest) pendingRequests.get(sessionId);
		unregisterRequest();
		int sessionError;
		// A null or empty reply buffer falls through to result -3.
		if (pendingRequest.getData() != null && pendingRequest.getData().length != 0) {
			response = new ResponseParser(pendingRequest.getData());

			if (!response.isValid()) {
				Logger.error(tag, "Invalid data!", context);
				sessionError = -3;
				deliverResult(response, sessionError, null);
				return;
			}
			// Used as the reply's result code, not as a request id.
			sessionError = response.getSessionId();
			switch (sessionError) {
			case 0://登录帐号服务传回0表示登录成功
				Logger.info(tag, "success request data!", context);
				int error = initConfig();
				// On success the friend cache is started and 0 is delivered; otherwise
				// initConfig's code is delivered, e.g. 3001 for an unparsable sub-code.
				if (error == 0) {
					persistSession();
					error = sessionError;
				}
				deliverResult(response, error, null);
				break;
			case 2:
				Logger.error(tag, "this error code is " + sessionError, context);
				// Code 2 marks the session inactive and drops its ticket before reporting.
				SessionState2.sessionActive = false;
				SessionState2.sessionTicket = null;
				deliverResult(response, sessionError, null);
				break;
			default:
				Logger.error(tag, "this error code is " + sessionError, context);
				deliverResult(response, sessionError, null);
			}
			return;
		}
		sessionError = -3;
		deliverResult(response, sessionError, null);
	}

	private void persistSession() {
		// The friend cache is not started when userId is null or empty.
		if (!TextUtils.isEmpty(SessionState2.userId)) {
			FriendCache.getInstance().start(context, SessionState2.userId);
		}
	}

	/**
	 * Exceptions are only printed, so reply handling continues after a failure here.
	 */
	private void unregisterRequest() {
		try {
			NetworkEngine.getInstance().attachHandler(requestId, listener);
			pendingRequests.remove(Integer.valueOf(requestId));
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private int sendRequest() {
		PendingRequest pendingRequest = new PendingRequest();
		requestId = NetworkEngine.getInstance().sendRequestWithBody(
				CommandRegistry.getInstance().getAddressName(3, ServerConfig.accountServer), buildPayload(),
				pendingRequest, null, listener, context);

		// Stored under the returned id so handleResponse can find the buffer the engine fills.
		pendingRequests.put(requestId, pendingRequest);
		return requestId;
	}

	private byte[] buildPayload() {
		// The short 3 matches the command number used for the address lookup in sendRequest.
		RequestEncoder encoder = new RequestEncoder((byte) 2, (short) 3, context);
		HashMap params = buildParams();
		return encoder.buildWithParams(params);
	}

	private HashMap buildParams() {
		Logger.info("TAG", "Set request parameters!", context);
		RequestParams params = new RequestParams();
		params.add(BitmapUtil.decodeString("AA8C9A8DB19E929A"), clientId);
		params.add(BitmapUtil.decodeString("AFAF663D55347A6A"), clientSecret);
		params.add(BitmapUtil.decodeString("B1969C94B19E929A"), clientName);
		// The remember choice is sent as the string "1" or "0".
		params.add(BitmapUtil.decodeString("B68CAF8D9AAD9A98968C8B9A8D"), remember ? "1" : "0");
		params.add(BitmapUtil.decodeString("BC979E91919A93B69B"), ChannelIdReader.getChannelId(context));
		return params;
	}

	public void startRequest(String userId, String password, String userName, boolean checked, Context context,
			ResultCallback callback) {
		// When checkAccess(5) fails nothing is sent and the callback is never called.
		if (checkAccess(5)) {
			clientId = userId;
			clientSecret = password;
			// A null or whitespace-only name falls back to the user id; e.g. "  " trims to empty,
			// so clientName becomes userId.
			if ((userName == null) || (userName.trim().equals("".trim()))) {
				clientName = userId;
			} else {
				clientName = userName;
			}
			remember = checked;
			this.context = context;
			this.callback = callback;
			registerListeners();
			Logger.info(tag, "begin request data!", context);
			sendRequest();
		}
	}
}
