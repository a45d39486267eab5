/*
 * Answers account questions by reading SessionManager on every call and holds no state except the
 * singleton; listAccounts parses the stored list afresh each time.
 */
package com.bridetra.platform.login;

import com.bridetra.platform.model.AccountInfo;
import com.bridetra.platform.session.SessionManager;

import java.util.List;

/**
 * The remembered accounts and the current user, read from SessionManager.
 */
public class LoginServiceImpl implements LoginService {
	private static LoginServiceImpl instance;

	public static LoginServiceImpl getInstance() {
		if (instance == null) {
			instance = new LoginServiceImpl();
		}
		return instance;
	}

	public List<AccountInfo> listAccounts() {
		return SessionManager.getSession().listAccounts();
	}

	/** The remembered guest account (login type 0), or null. */
	public AccountInfo getGuestAccount() {
		// Takes the first match in newest-first order. toJson leaves a zero login type out and
		// fromJson reads a missing one as 0, so an account whose type was never set also counts as
		// a guest.
		for (AccountInfo a : listAccounts()) {
			if (a.getLoginType() == 0) {
				return a;
			}
		}
		return null;
	}

	/** Takes the account of this user id off the remembered list; returns where it stood, or -1. */
	public int getAccountIndex(String userId) {
		return SessionManager.getSession().removeAccount(userId);
	}

	public String getUserId() {
		AccountInfo a = SessionManager.getSession().getCurrentAccount();
		return a == null ? null : a.getUserId();
	}

	public String getSessionId() {
		AccountInfo a = SessionManager.getSession().getCurrentAccount();
		return a == null ? null : a.getSessionId();
	}
}
