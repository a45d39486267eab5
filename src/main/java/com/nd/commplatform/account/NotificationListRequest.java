package com.nd.commplatform.account;

import com.nd.commplatform.entry.ItemDetail;
import com.nd.commplatform.entry.MarkupText;

import org.json.JSONObject;

/**
 * The fangle entries of all the user's friends a page at a time, with command 403 (402 is one
 * friend's): each ItemDetail holds, as FriendMessageListRequest's do, MsgId as title, the friend's
 * uin as icon URL, Type as level, SendTime as category and the content as text.
 */
public class NotificationListRequest extends PagedListRequest {
	public NotificationListRequest() {
		super(0x193);
	}

	@Override
	protected Object item(JSONObject row) {
		ItemDetail entry = new ItemDetail();
		entry.setTitle(row.optString("MsgId"));
		entry.setIconUrl(row.optString("Uin"));
		MarkupText text = new MarkupText();
		text.setText(row.optString("Content"));
		entry.setText(text);
		entry.setLevel(row.optInt("Type"));
		entry.setCategory(row.optString("SendTime"));
		return entry;
	}
}
