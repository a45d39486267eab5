package com.nd.commplatform.account;

import android.content.Context;

/**
 * Tells the user who has just signed in.
 */
public class LoginNotifier {

	public static void notifyLogin(Context context) {
		String name = AccountService.getInstance().getNickName();
		if (name != null && name.length() > 0) {
			ToastUtil.showMessage(context, context.getString(ResourceIds.StringIds.loginWelcome, name));
		}
	}
}
