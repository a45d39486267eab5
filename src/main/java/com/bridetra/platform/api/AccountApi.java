/*
 * Every request goes through send. send numbers the request, posts a body built by
 * DeviceInfoProvider to a path on one base URL, and translates HttpClient's callbacks into
 * LoginCallback calls that carry that number. A LoginResponse is first turned into an AccountInfo
 * and saved as the current account by saveLogin, and the callback receives that AccountInfo
 * instead of the raw result.
 */
package com.bridetra.platform.api;

import com.bridetra.platform.login.LoginServiceImpl;
import com.bridetra.platform.model.AccountInfo;
import com.bridetra.platform.net.HttpCallback;
import com.bridetra.platform.net.HttpClient;
import com.bridetra.platform.protocol.DeviceInfoProvider;
import com.bridetra.platform.result.BaseResult;
import com.bridetra.platform.result.LoginResponse;
import com.bridetra.platform.session.SessionManager;

import java.util.Date;

/**
 * The account server's requests (login, register, find password, phone binding, password
 * change). A login's reply becomes the current account in SessionManager before the callback
 * hears of it.
 */
public class AccountApi implements RequestHandle {
	private static final String URL = "http://sdk.example/gamesdk/";
	private static AccountApi instance;
	/**
	 * The source of request ids. It only grows, so the first id is 1.
	 */
	private int lastId;

	public static AccountApi getInstance() {
		if (instance == null) {
			instance = new AccountApi();
		}
		return instance;
	}

	private int send(String path, final int code, String body, final int loginType, final boolean idAsMessage,
			final LoginCallback callback) {
		// The id is returned to the caller before the reply arrives, letting the caller match a
		// later callback to its request.
		final int id = ++lastId;
		HttpClient.getInstance().sendRequest(URL + path, code, body, new HttpCallback() {
			public void onSuccess(int requestId, BaseResult result, int count) {
				Object value = result;
				// Only LoginResponse results are saved. Other results reach the callback
				// unchanged.
				if (result instanceof LoginResponse) {
					value = saveLogin((LoginResponse) result, loginType);
				}
				callback.onSuccess(id, value);
			}

			public void onFailure(int requestId, int status, int errorCode, String errorMsg) {
				// With idAsMessage the error text is replaced by the request id. For example, a
				// failure of request 7 gives "7".
				callback.onFailure(id, errorCode, idAsMessage ? String.valueOf(id) : errorMsg);
			}

			public void onProgress(long currentLength, long totalLength, int percent) {
			}

			public void onError(HttpErrorInfo errInfo, int count) {
			}
		});
		return id;
	}

	private AccountInfo saveLogin(LoginResponse r, int loginType) {
		AccountInfo a = new AccountInfo();
		a.setUserId(r.getUserId());
		a.setUserName(r.getUserName());
		a.setSessionId(r.getSessionId());
		a.setToken(r.getToken());
		a.setPhone(r.getPhone());
		a.setLoginType(loginType);
		// The server time must be a decimal number of milliseconds since the epoch. Other text
		// throws NumberFormatException here, before the callback is called.
		a.setLastLoginTime(new Date(Long.parseLong(r.getTime())));
		SessionManager.getSession().saveAccount(a);
		return a;
	}

	private String body(String... keyValues) {
		return DeviceInfoProvider.getInstance().build(keyValues);
	}

	private String sessionBody(String... keyValues) {
		// Puts the current user and session pairs first. ("phone", "123") becomes six strings:
		// userid, its id, sessionid, its id, phone, 123.
		String[] kv = new String[keyValues.length + 4];
		kv[0] = "userid";
		kv[1] = LoginServiceImpl.getInstance().getUserId();
		kv[2] = "sessionid";
		kv[3] = LoginServiceImpl.getInstance().getSessionId();
		System.arraycopy(keyValues, 0, kv, 4, keyValues.length);
		return body(kv);
	}

	/** Login with a remembered account's session; a failure's message is the request id. */
	public int login(LoginCallback callback, String userId, String sessionId) {
		int type = 1;
		// The default type is 1. The loop does not stop at a match, so the last stored account
		// with this user id decides the type; a null userId throws.
		for (AccountInfo a : SessionManager.getSession().listAccounts()) {
			if (userId.equals(a.getUserId())) {
				type = a.getLoginType();
			}
		}
		// The only request sent with idAsMessage true.
		return send("sessionLogin", HttpClient.LOGIN, body("userid", userId, "sessionid", sessionId), type, true,
				callback);
	}

	public int login(LoginCallback callback, String username, String password, int loginType, String verifyCode,
			String authToken1, String authToken2, String authToken3) {
		// The parameters are built by buildParams rather than body, so the keys come from
		// DeviceInfoProvider.
		return send("login", HttpClient.LOGIN, DeviceInfoProvider.getInstance().buildParams(username, password,
				verifyCode, authToken1, authToken2, authToken3), loginType, false, callback);
	}

	public int loginThirdParty(String uid, String accessToken, int loginType, LoginCallback callback) {
		return send("thirdLogin", HttpClient.LOGIN_THIRD_PARTY, body("uid", uid, "accesstoken", accessToken,
				"logintype", String.valueOf(loginType)), loginType, false, callback);
	}

	public int register(LoginCallback callback, String username, String password, String userId, String sessionId) {
		// A registration that answers with a LoginResponse is saved with login type 1.
		return send("register", HttpClient.REGISTER, body("username", username, "password", password, "userid",
				userId, "sessionid", sessionId), 1, false, callback);
	}

	public int findPassword(LoginCallback callback, String username) {
		// From here on the requests pass type 0, which matters only if the reply is a
		// LoginResponse.
		return send("findPassword", HttpClient.FIND_PASSWORD, body("username", username), 0, false, callback);
	}

	public int requestVerifyCode(String phone, LoginCallback callback) {
		// Requests from here on send the logged-in user's ids through sessionBody, so they need a
		// current login.
		return send("getVerifyCode", HttpClient.VERIFY_CODE, sessionBody("phone", phone), 0, false, callback);
	}

	public int requestBoundPhoneVerifyCode(String phone, LoginCallback callback) {
		return send("getBoundPhoneCode", HttpClient.BOUND_PHONE_CODE, sessionBody("phone", phone), 0, false,
				callback);
	}

	public int bindPhone(String phone, String verifyCode, String accessTime, LoginCallback callback) {
		return send("bindPhone", HttpClient.BIND_PHONE, sessionBody("phone", phone, "verifycode", verifyCode,
				"accesstime", accessTime), 0, false, callback);
	}

	public int checkVerifyCode(String verifyCode, String accessTime, LoginCallback callback) {
		return send("checkVerifyCode", HttpClient.CHECK_CODE, sessionBody("verifycode", verifyCode, "accesstime",
				accessTime), 0, false, callback);
	}

	public int modifyBindPhone(String phone, String verifyCode, String accessTime, LoginCallback callback) {
		return send("modifyBindPhone", HttpClient.MODIFY_PHONE, sessionBody("phone", phone, "verifycode",
				verifyCode, "accesstime", accessTime), 0, false, callback);
	}

	public int modifyPassword(String userId, String oldPassword, String newPassword, LoginCallback callback) {
		// userId is not used in the body; sessionBody adds the logged-in user's id.
		return send("modifyPassword", HttpClient.MODIFY_PASSWORD, sessionBody("oldpassword", oldPassword,
				"newpassword", newPassword), 0, false, callback);
	}

	public void saveAccountInfo(AccountInfo info) {
		SessionManager.getSession().updateAccountInfo(info);
	}

	public void updateAccountInfo(AccountInfo info) {
		saveAccountInfo(info);
	}

	public void cancel() {
		HttpClient.getInstance().cancelRequests();
	}

	public void cancelRequest() {
		cancel();
	}
}
