/*
 * Sends a change-password request through NetworkEngine and reports the outcome to the caller's
 * ResultCallback. changePassword stores the passwords, context and callback, builds fresh
 * listeners, encodes the parameters and sends them. The returned id is kept in requestId, and the
 * holder the engine fills is kept in pendingRequests under that id. A completed response ends in
 * handleResponse, while status and error callbacks report -2. A success also clears the saved
 * auto-login and password settings.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

import java.util.HashMap;

public class PasswordChanger extends BaseRequest {
	private NetCallback listener;
	/**
	 * Maps a request id to the PendingRequest holder that receives the response bytes. An entry is
	 * added when the request is sent and removed once its response is handled.
	 */
	private HashMap pendingRequests;
	private int requestId;
	private ResponseParser response;
	private String oldPassword;
	private String newPassword;

	public PasswordChanger() {
		pendingRequests = new HashMap();
	}

	/**
	 * Each listener compares the callback's id with requestId. After a newer changePassword call
	 * replaces that field, callbacks for the earlier request are ignored. Status and error
	 * callbacks with a nonzero HTTP status report -2.
	 */
	private void setupListeners() {
		this.listener = new NetCallback();
		this.listener.setResponseListener(new NetCallback.OnCompleteListener() {
			@Override
			public void onResponse(int respId, int resultCode) {
				if (respId == PasswordChanger.this.requestId) {
					handleResponse(respId);
				}
			}
		});
		this.listener.setStatusListener(new NetCallback.CodeListener() {
			@Override
			public void onStatus(int respId, int httpStatus) {
				if ((httpStatus != 0)
						&& (respId == PasswordChanger.this.requestId)) {
					PasswordChanger.this.deliverResult(
							PasswordChanger.this.response, -2, null);
				}
			}
		});
		this.listener.setErrorListener(new NetCallback.ExceptionListener() {
			@Override
			public void onError(int respId, int httpStatus, Exception exc) {
				if ((respId == PasswordChanger.this.requestId)
						&& (httpStatus != 0)) {
					PasswordChanger.this.deliverResult(
							PasswordChanger.this.response, -2, null);
				}
			}
		});
	}

	private void onPasswordChanged() {
		LoginPrefs.saveAutoLoginSign(this.context, null);
		LoginPrefs.saveAutoLogin(this.context, false);

		LoginPrefs.saveSavePassword(this.context, false);
		LoginPrefs.loadLoginState(this.context);
	}

	/**
	 * Looks up the holder before cancelRequest removes it from the map. Empty or unparsable data
	 * reports -3. Otherwise the parsed code picks the path: 0 succeeds; 2 also clears the shared
	 * session flag and ticket; any other code is logged and forwarded.
	 */
	private void handleResponse(int respId) {
		PendingRequest pending = (PendingRequest) this.pendingRequests
				.get(respId);

		cancelRequest();

		if ((pending.getData() == null)
				|| (pending.getData().length == 0)) {
			deliverResult(this.response, -3, null);
			return;
		}

		this.response = new ResponseParser(pending.getData());

		if (!this.response.isValid()) {
			Logger.error(this.tag, "Invalid data!",
					this.context);
			deliverResult(this.response, -3, null);
			return;
		}

		int rc = this.response.getSessionId();

		switch (rc) {
		case 0:
			SearchHistory.removeRecord(this.context,
					SessionState2.sessionKey, false);
			Logger.debug(this.tag, "success request data!",
					this.context);
			deliverResult(this.response, rc, null);

			// Runs after the callback has been notified, so the caller sees success before the
			// auto-login sign, auto-login and saved-password settings are cleared and the login
			// state is reloaded.
			onPasswordChanged();
			break;
		case 2:
			Logger.error(
					this.tag,
					"this error code is " + rc,
					this.context);
			SessionState2.sessionActive = false;
			SessionState2.sessionTicket = null;
			deliverResult(this.response, rc, null);
			break;
		default:
			Logger.error(
					this.tag,
					"this error code is " + rc,
					this.context);
			deliverResult(this.response, rc, null);
		}
	}

	/**
	 * Exceptions are printed and swallowed; if attachHandler throws, the map entry is not removed.
	 */
	private void cancelRequest() {
		try {
			NetworkEngine.getInstance().attachHandler(this.requestId,
					(NetCallback) this.listener);

			this.pendingRequests.remove(this.requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int sendRequest() {
		PendingRequest pending = new PendingRequest();
		this.requestId = NetworkEngine.getInstance().sendRequestWithBody(
				CommandRegistry.getInstance().getAddressName((short) 5,
						ServiceType.serviceTokenA), buildRequestBody(),
				pending, null, this.listener, this.context);

		this.pendingRequests.put(this.requestId, pending);
		return this.requestId;
	}

	private byte[] buildRequestBody() {
		RequestEncoder req = new RequestEncoder((byte) 2, (short) 5,
				this.context);
		return req.buildWithParams(buildParams());
	}

	private HashMap buildParams() {
		Logger.debug("TAG", "Set request parameters!",
				this.context);

		RequestParams params = new RequestParams();
		// The old password is optional; with null, only NewPassword is sent.
		if (this.oldPassword != null) {
			params.addParam("OldPassword", this.oldPassword);
		}
		params.addParam("NewPassword", this.newPassword);

		return params;
	}

	public int changePassword(String oldPassword, String newPassword,
			Context context, ResultCallback callback) {
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
		this.context = context;
		this.callback = callback;

		setupListeners();

		Logger.debug(this.tag, "begin request data!", context);
		return sendRequest();
	}
}
