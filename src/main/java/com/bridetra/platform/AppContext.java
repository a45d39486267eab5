/*
 * Lazily created singleton that holds the context, the b_2 settings and access to SessionManager's
 * session. setContext logs out the current account and notifies the game's logout listener; init
 * never does.
 */
package com.bridetra.platform;

import android.content.Context;

import com.bridetra.platform.login.LoginManager;
import com.bridetra.platform.session.SessionManager;

/**
 * The SDK's process-wide state: the context it runs in, the settings from a_2's init and the
 * session. setContext starts again from a context: the session, if any, ends and the game's
 * logout listener hears of it (switch account, expired session).
 */
public class AppContext {
	private static AppContext instance;
	private Context context;
	/**
	 * Starts as a default b_2, so getConfig returns an object even before a_2's init replaces it.
	 */
	private b_2 config = new b_2();

	public static AppContext getInstance() {
		if (instance == null) {
			instance = new AppContext();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
		// Only a logged-in account triggers the logout and notifyLogout; otherwise only the
		// context changes.
		if (SessionManager.getSession().getCurrentAccount() != null) {
			SessionManager.getSession().logout();
			LoginManager.getInstance().notifyLogout();
		}
	}

	public b_2 getConfig() {
		return config;
	}

	public void setConfig(b_2 config) {
		this.config = config;
	}

	public SessionManager getSession() {
		return SessionManager.getSession();
	}
}
