/*
 * Reads the name and balance of the session's current account each time it is asked, so the values
 * are never stale. A missing account or a null field falls back to "" for the name and "0" for the
 * balance. formatUserName shortens long names for a narrow label. The lazily made singleton keeps
 * no state of its own.
 */
package com.bridetra.platform.user;

import com.bridetra.platform.model.AccountInfo;
import com.bridetra.platform.session.SessionManager;

/**
 * The current user's name and balance for display.
 */
public class UserInfoHolder {
	private static UserInfoHolder instance;

	/**
	 * Creates the instance on the first call and returns that same instance after.
	 */
	public static UserInfoHolder getInstance() {
		if (instance == null) {
			instance = new UserInfoHolder();
		}
		return instance;
	}

	public String getUserName() {
		AccountInfo a = SessionManager.getSession().getCurrentAccount();
		return a == null || a.getUserName() == null ? "" : a.getUserName();
	}

	/** The balance, "0" when not known. */
	public String getKubiBalance() {
		AccountInfo a = SessionManager.getSession().getCurrentAccount();
		return a == null || a.getKubiBalance() == null ? "0" : a.getKubiBalance();
	}

	/** Null as "", names longer than 13 characters cut to 12. */
	public String formatUserName(String name) {
		if (name == null) {
			return "";
		}
		// A 13-character name is kept whole, but a 14-character name drops to its first 12, so no
		// result has 14 or more characters.
		return name.length() > 13 ? name.substring(0, 12) : name;
	}
}
