package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

/**
 * Asks for the merchant of the signed-in app with command 620; the callback gets the code only.
 */
public class MerchantInfoRequest extends CodeOnlyRequest {
	public MerchantInfoRequest() {
		super(620);
	}

	@Override
	protected String service() {
		return ServiceType.serviceTokenE;
	}

	public int start(Context context, ResultCallback callback) {
		RequestParams params = new RequestParams();
		return start(params, context, callback);
	}
}
