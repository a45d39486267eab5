/*
 * Each overload builds a fresh RequestParams with the fields for its kind of bind and returns
 * whatever the inherited start returns. The command is fixed at 42 by the constructor.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

/**
 * Binds a third-platform account (id and parameters, or type, name and password) to the signed-in
 * user with command 42; the callback gets the code only.
 */
public class AccountBindRequest extends CodeOnlyRequest {
	public AccountBindRequest() {
		super(42);
	}

	public int bindAccount(String accountId, String param, Context context, ResultCallback callback) {
		RequestParams params = new RequestParams();
		// The id goes under ThirdPlatformType and the parameters under OAuthParams.
		params.addParam("ThirdPlatformType", accountId);
		params.addParam("OAuthParams", param);
		return start(params, context, callback);
	}

	public int bindAccount(String type, String name, String password, Context context, ResultCallback callback) {
		RequestParams params = new RequestParams();
		params.addParam("AccountType", type);
		params.addParam("AccountName", name);
		params.addParam("AccountPass", password);
		return start(params, context, callback);
	}
}
