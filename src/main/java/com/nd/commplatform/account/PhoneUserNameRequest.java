/*
 * Sends PhoneNo and Password as two parameters through CodeOnlyRequest.start and returns its
 * result; nothing from the reply is kept.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

/**
 * Signs in by phone number and password with command 58; the callback gets the code only.
 */
public class PhoneUserNameRequest extends CodeOnlyRequest {
	public PhoneUserNameRequest() {
		super(58);
	}

	public int request(String phoneNo, String password, Context context, ResultCallback callback) {
		RequestParams params = new RequestParams();
		params.addParam("PhoneNo", phoneNo);
		params.addParam("Password", password);
		return start(params, context, callback);
	}
}
