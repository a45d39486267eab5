package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.ItemDetail;
import com.nd.commplatform.entry.MarkupText;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.PagedResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The fangle entries of all the user's friends a page at a time, with command 403 (402 is one
 * friend's): each ItemDetail holds, as FriendMessageListRequest's do, MsgId as title, the friend's
 * uin as icon URL, Type as level, SendTime as category and the content as text.
 */
public class NotificationListRequest extends CodeOnlyRequest {
	private NdPagination pagination;

	public NotificationListRequest() {
		super(0x193);
	}

	@Override
	protected String service() {
		return ServiceType.serviceTokenF;
	}

	@Override
	protected Object result(ResponseParser reply) {
		List entries = new ArrayList();
		JSONArray array = reply.getArray("MsgList");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject row = array.optJSONObject(i);
			ItemDetail entry = new ItemDetail();
			entry.setTitle(row.optString("MsgId"));
			entry.setIconUrl(row.optString("Uin"));
			MarkupText text = new MarkupText();
			text.setText(row.optString("Content"));
			entry.setText(text);
			entry.setLevel(row.optInt("Type"));
			entry.setCategory(row.optString("SendTime"));
			entries.add(entry);
		}
		String count = reply.getField("TotalCount");
		PagedResult result = new PagedResult();
		result.setPagination(pagination);
		result.setItems(entries);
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
