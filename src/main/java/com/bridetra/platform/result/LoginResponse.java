/*
 * Reads the error code through BaseResult, then copies every login field into a string, so one
 * class serves all five login request codes in HttpClient.newResult. Fields a given reply lacks
 * keep optString's default.
 */
package com.bridetra.platform.result;

import org.json.JSONObject;

/**
 * Reply to the login requests (name and password, third party, Baidu, register, SMS register).
 * A Baidu login that wants a verify code carries its image url and three auth tokens.
 */
public class LoginResponse extends BaseResult {
	private String userId, userName, sessionId, account, password, token, time, flag;
	private String verifyImageUrl, accessToken, realName, phone, authToken1, authToken2, authToken3;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		userId = json.optString("userid");
		userName = json.optString("username");
		sessionId = json.optString("sessionid");
		account = json.optString("account");
		password = json.optString("password");
		token = json.optString("token");
		// Only time has its own default, "0", for replies without a time.
		time = json.optString("time", "0");
		flag = json.optString("flag");
		verifyImageUrl = json.optString("verifyimageurl");
		accessToken = json.optString("accesstoken");
		realName = json.optString("realname");
		phone = json.optString("phone");
		authToken1 = json.optString("authtoken1");
		authToken2 = json.optString("authtoken2");
		authToken3 = json.optString("authtoken3");
	}

	public String getUserId() { return userId; }
	public String getUserName() { return userName; }
	public String getSessionId() { return sessionId; }
	public String getAccount() { return account; }
	public String getPassword() { return password; }
	public String getToken() { return token; }
	public String getTime() { return time; }
	/**
	 * Same field as getTime.
	 */
	public String getLoginTime() { return time; }
	public String getFlag() { return flag; }
	public String getVerifyImageUrl() { return verifyImageUrl; }
	public String getAccessToken() { return accessToken; }
	public String getRealName() { return realName; }
	public String getPhone() { return phone; }
	/**
	 * The three tokens match the authtoken1 to authtoken3 fields of
	 * DeviceInfoProvider.buildParams.
	 */
	public String getAuthToken1() { return authToken1; }
	public String getAuthToken2() { return authToken2; }
	public String getAuthToken3() { return authToken3; }
}
