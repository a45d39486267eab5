package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.LoginState;
import com.nd.commplatform.entry.MarkupText;
import com.nd.commplatform.entry.NdBaseUserInfo;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.PagedResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the messages sent to the user a page at a time with command 401 (402 is one friend's):
 * the callback gets a PagedResult of LoginState rows, each with its sender, content, send time
 * and read flag.
 */
public class MessageListRequest extends CodeOnlyRequest {
	private NdPagination pagination;

	public MessageListRequest() {
		super(0x191);
	}

	@Override
	protected String service() {
		return ServiceType.serviceTokenF;
	}

	@Override
	protected Object result(ResponseParser reply) {
		List messages = new ArrayList();
		JSONArray array = reply.getArray("MsgList");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject row = array.optJSONObject(i);
			NdBaseUserInfo user = new NdBaseUserInfo();
			user.setUin(row.optString("Uin"));
			user.setNickName(row.optString("NickName"));
			user.setCheckSum(row.optString("CheckSum"));
			MarkupText text = new MarkupText();
			text.setText(row.optString("Content"));
			LoginState message = new LoginState();
			message.setUser(user);
			message.setContent(text);
			message.setUrl(row.optString("SendTime"));
			message.setLoggedIn(row.optBoolean("Read"));
			messages.add(message);
		}
		String count = reply.getField("TotalCount");
		PagedResult result = new PagedResult();
		result.setPagination(pagination);
		result.setItems(messages);
		result.setPosition(count == null || count.trim().equals("") ? 0 : Integer.parseInt(count));
		return result;
	}

	public int start(NdPagination pagination, Context context, ResultCallback callback) {
		this.pagination = pagination;
		RequestParams params = new RequestParams();
		params.addParam("PageNo", String.valueOf(pagination.getPageIndex()));
		params.addParam("PageSize", String.valueOf(pagination.getPageSize()));
		return start(params, context, callback);
	}
}
