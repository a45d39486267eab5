/*
 * Sends PhoneNo and VerifyCode as two parameters through CodeOnlyRequest.start and returns its
 * result. The code must be the one the phone received for this same number.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

/**
 * Resets the password of the account bound to a phone with the verify code sent to that phone,
 * command 60; the server sends the new password to the phone. The callback gets the code only.
 */
public class PhoneVerifyCodeRequest extends CodeOnlyRequest {
	public PhoneVerifyCodeRequest() {
		super(60);
	}

	public int request(String phoneNo, String verifyCode, Context context, ResultCallback callback) {
		RequestParams params = new RequestParams();
		params.addParam("PhoneNo", phoneNo);
		params.addParam("VerifyCode", verifyCode);
		return start(params, context, callback);
	}
}
