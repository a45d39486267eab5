/*
 * Puts the number in a single PhoneNo parameter and sends it through CodeOnlyRequest.start,
 * returning whatever start returns.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

/**
 * Asks for a verify code sent to a phone number with command 56; the callback gets the code only.
 */
public class PhoneNoRequest extends CodeOnlyRequest {
	public PhoneNoRequest() {
		super(56);
	}

	public int request(String phoneNo, Context context, ResultCallback callback) {
		RequestParams params = new RequestParams();
		params.addParam("PhoneNo", phoneNo);
		return start(params, context, callback);
	}
}
