package com.nd.commplatform.account;

import com.nd.commplatform.entry.LoginState;
import com.nd.commplatform.entry.MarkupText;
import com.nd.commplatform.entry.NdBaseUserInfo;

import org.json.JSONObject;

/**
 * Lists the messages sent to the user a page at a time with command 401 (402 is one friend's):
 * each row becomes a LoginState with its sender, content, send time and read flag.
 */
public class MessageListRequest extends PagedListRequest {
	public MessageListRequest() {
		super(0x191);
	}

	@Override
	protected Object item(JSONObject row) {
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
		return message;
	}
}
