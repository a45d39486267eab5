package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

/**
 * Readies the signed-in state before a login is reported: the user's own information is loaded
 * (UserInfoManager), then the listener runs, whatever the load gave.
 */
public class LoginState {

	public interface Listener {
		void onReady();
	}

	public static void prepare(Context context, final Listener listener) {
		UserInfoManager.getInstance().loadUser(new ResultCallback() {
			@Override
			public void callback(int resultCode, Object data) {
				listener.onReady();
			}
		}, context);
	}
}
