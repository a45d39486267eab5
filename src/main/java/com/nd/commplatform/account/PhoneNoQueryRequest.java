/*
 * Puts the user name in a single UserName parameter and sends it through CodeOnlyRequest.start,
 * returning whatever start returns.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

/**
 * Asks which phone number an account name is bound to with command 57; the callback gets the code only.
 */
public class PhoneNoQueryRequest extends CodeOnlyRequest {
	public PhoneNoQueryRequest() {
		super(57);
	}

	public int request(String userName, Context context, ResultCallback callback) {
		RequestParams params = new RequestParams();
		params.addParam("UserName", userName);
		return start(params, context, callback);
	}
}
