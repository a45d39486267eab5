/*
 * start keeps the autoLogin and rememberMe flags in fields, then sends the request to
 * ServerConfig.accountServer. The reply handlers onReply and result read those fields, so one
 * instance serves one login at a time. result writes the reply into SessionState2 and the saved
 * login prefs and returns nothing.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.text.TextUtils;

import com.nd.commplatform.ResultCallback;

/**
 * Signs an account in on the account server with command 4: by name and password, or by the
 * auto-login sign an earlier login handed out (autoLogin). A 0 reply keeps the user, the session
 * ticket and the new sign as the register request (InitRequest) does; rememberMe saves the sign for
 * the next auto-login. A refused sign turns auto-login off.
 */
public class RequestLoader extends CodeOnlyRequest {
	private boolean autoLogin;
	private boolean rememberMe;

	public RequestLoader() {
		super(4);
	}

	@Override
	protected String service() {
		return ServerConfig.accountServer;
	}

	public int start(String name, String password, boolean autoLogin, boolean rememberMe, Context context,
			ResultCallback callback) {
		this.autoLogin = autoLogin;
		this.rememberMe = rememberMe;
		RequestParams params = new RequestParams();
		// The parameter names come from BitmapUtil.decodeString; the name and password are sent
		// under them exactly as given.
		params.add(BitmapUtil.decodeString("AA8C9A8DB19E929A"), name);
		params.add(BitmapUtil.decodeString("AFAF663D55347A6A"), password);
		// Sent as "1" or "0".
		params.add("AutoLogin", autoLogin ? "1" : "0");
		return start(params, context, callback);
	}

	@Override
	protected void onReply(int code) {
		// Any nonzero code clears the stored login state, but only when this attempt was an
		// auto-login.
		if (code != 0 && autoLogin)
			LoginPrefs.clearLoginState(context);
	}

	@Override
	protected Object result(ResponseParser reply) {
		// Each session field is read from the reply under a name given by BitmapUtil.decodeString.
		SessionState2.userId = reply.getField(BitmapUtil.decodeString("AA9691"));
		SessionState2.sessionKey = reply.getField(BitmapUtil.decodeString("AA8C9A8DB19E929A"));
		SessionState2.accountName = reply.getField(BitmapUtil.decodeString("B1969C94B19E929A"));
		SessionState2.subscriberId = reply.getField(BitmapUtil.decodeString("BE8A8B90B390989691AC969891"));
		SessionState2.sessionTicket = reply.getField(BitmapUtil.decodeString("AC9A8C8C969091B69B"));
		// Marks the session live and clears exiting, so later checks treat the user as signed in.
		SessionState2.sessionActive = true;
		SessionState2.exiting = false;
		// The prefs are written before loadLoginState reads them back, and notifyLogin runs only
		// after that, so listeners see the saved state.
		LoginPrefs.saveUserName(context, SessionState2.sessionKey);
		// Without rememberMe an empty sign is saved, which overwrites any sign kept from an
		// earlier login.
		LoginPrefs.saveAutoLoginSign(context, rememberMe ? SessionState2.subscriberId : "");
		LoginPrefs.saveSavePassword(context, rememberMe);
		LoginPrefs.saveAutoLogin(context, rememberMe);
		// The history gets the same name and the same sign-or-empty pair as the prefs.
		SearchHistory.addRecord(context, SessionState2.sessionKey, rememberMe ? SessionState2.subscriberId : "");
		LoginPrefs.loadLoginState(context);
		LoginNotifier.notifyLogin(context);
		// The friend cache starts only when the reply held a non-empty user id.
		if (!TextUtils.isEmpty(SessionState2.userId))
			FriendCache.getInstance().start(context, SessionState2.userId);
		// The callback's data is null; the login's only effect is the shared state written above.
		return null;
	}
}
