package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

/**
 * Registers a third-platform account (id, OAuth parameters, nickname, icon) with command 44; the callback gets the code only.
 */
public class OAuthLoginRequest extends CodeOnlyRequest {
	public OAuthLoginRequest() {
		super(44);
	}

	public int login(String accountId, String oauth, String nickName, String icon, boolean need, Context context, ResultCallback callback) {
		RequestParams params = new RequestParams();
		params.addParam("ThirdPlatformType", accountId);
		params.addParam("OAuthParams", oauth);
		params.addParam("NickName", nickName);
		params.addParam("IconUrl", icon);
		params.addParam("NeedBind", need ? "1" : "0");
		return start(params, context, callback);
	}
}
