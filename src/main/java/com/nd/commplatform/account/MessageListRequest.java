package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdPagination;

/**
 * Lists the user's messages a page at a time with command 401; the callback gets the code only.
 */
public class MessageListRequest extends CodeOnlyRequest {
	public MessageListRequest() {
		super(401);
	}

	@Override
	protected String service() {
		return ServiceType.serviceTokenE;
	}

	public int start(NdPagination pagination, Context context, ResultCallback callback) {
		RequestParams params = new RequestParams();
		params.addParam("PageNo", String.valueOf(pagination.getPageIndex()));
		params.addParam("PageSize", String.valueOf(pagination.getPageSize()));
		return start(params, context, callback);
	}
}
