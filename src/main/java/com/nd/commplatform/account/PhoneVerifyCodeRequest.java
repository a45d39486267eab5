package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

/**
 * Asks for a verify code for a phone number and app key with command 60; the callback gets the code only.
 */
public class PhoneVerifyCodeRequest extends CodeOnlyRequest {
	public PhoneVerifyCodeRequest() {
		super(60);
	}

	public int request(String phoneNo, String appKey, Context context, ResultCallback callback) {
		RequestParams params = new RequestParams();
		params.addParam("PhoneNo", phoneNo);
		params.addParam("AppKey", appKey);
		return start(params, context, callback);
	}
}
