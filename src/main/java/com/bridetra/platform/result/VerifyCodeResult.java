/*
 * Reads the error code through BaseResult, then the code, phone and send time as strings.
 * HttpClient builds this class for VERIFY_CODE and its subclass CheckPhoneCodeResult for
 * BOUND_PHONE_CODE, which reuses this parse.
 */
package com.bridetra.platform.result;

import org.json.JSONObject;

/**
 * Reply to a verify code request: the code sent to the phone, the phone and when it was sent.
 */
public class VerifyCodeResult extends BaseResult {
	private String verifyCode, phoneNumber, accessTime;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		verifyCode = json.optString("verifycode");
		phoneNumber = json.optString("phone");
		accessTime = json.optString("accesstime");
	}

	public String getVerifyCode() { return verifyCode; }
	public String getPhoneNumber() { return phoneNumber; }
	public String getAccessTime() { return accessTime; }
}
