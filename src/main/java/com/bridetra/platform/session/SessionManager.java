/*
 * The account list lives only in preferences, as a JSON array string under the key list, so every
 * read parses it afresh and every change rewrites it whole. The current account lives only in
 * memory. saveAccount sets current, and logout clears it but keeps the list. updateAccountInfo
 * merges into both the stored copy and the in-memory current account.
 */
package com.bridetra.platform.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridetra.platform.AppContext;
import com.bridetra.platform.bean.SessionInfo;
import com.bridetra.platform.model.AccountInfo;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts that logged in on this device, newest first, and the current one. Kept in the
 * dk_accounts preferences as JSON.
 */
public class SessionManager {
	private static SessionManager instance;
	private AccountInfo current;

	public static SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	public static SessionManager getSession() {
		return getInstance();
	}

	private SharedPreferences prefs() {
		return AppContext.getInstance().getContext().getSharedPreferences("dk_accounts", Context.MODE_PRIVATE);
	}

	public List<AccountInfo> listAccounts() {
		List<AccountInfo> list = new ArrayList<AccountInfo>();
		try {
			// A parse error stops the loop, and the accounts read before it are kept.
			JSONArray array = new JSONArray(prefs().getString("list", "[]"));
			for (int i = 0; i < array.length(); i++) {
				list.add(AccountInfo.fromJson(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
		}
		return list;
	}

	private void store(List<AccountInfo> list) {
		JSONArray array = new JSONArray();
		for (AccountInfo a : list) {
			array.put(a.toJson());
		}
		// commit writes synchronously, so the next listAccounts sees the change.
		prefs().edit().putString("list", array.toString()).commit();
	}

	/** Removes the account with this user id; returns where it stood, or -1. */
	public int removeAccount(String userId) {
		List<AccountInfo> list = listAccounts();
		for (int i = 0; i < list.size(); i++) {
			// Only the first match is removed, and an account with a null user id never matches.
			if (list.get(i).getUserId() != null && list.get(i).getUserId().equals(userId)) {
				list.remove(i);
				store(list);
				return i;
			}
		}
		return -1;
	}

	/** The account logged in: it becomes current and first in the list. */
	public void saveAccount(AccountInfo account) {
		// Removing first keeps one entry per user id; for example, saving B into [A, B, C] gives
		// [B, A, C].
		removeAccount(account.getUserId());
		List<AccountInfo> list = listAccounts();
		list.add(0, account);
		store(list);
		current = account;
	}

	public void storeAccount(AccountInfo account) {
		saveAccount(account);
	}

	/** Merges the fields set in info into the stored account of the same user id. */
	public void updateAccountInfo(AccountInfo info) {
		List<AccountInfo> list = listAccounts();
		// Accounts in the list are fresh copies, so current is merged separately. If no stored
		// account matches, nothing is added and the list is rewritten unchanged.
		for (AccountInfo a : list) {
			if (a.getUserId() != null && a.getUserId().equals(info.getUserId())) {
				a.merge(info);
			}
		}
		store(list);
		if (current != null && current.getUserId() != null && current.getUserId().equals(info.getUserId())) {
			current.merge(info);
		}
	}

	/** A new session the server handed out for a user: stored with that user's account. */
	public void saveSessionInfo(SessionInfo info) {
		AccountInfo a = new AccountInfo();
		// Only the user id and session id are set, so merge changes just the session id of the
		// matching account.
		a.setUserId(info.getUserId());
		a.setSessionId(info.getSessionId());
		updateAccountInfo(a);
	}

	public AccountInfo getCurrentAccount() {
		return current;
	}

	public void logout() {
		current = null;
	}

	public String getToken() {
		return current == null ? null : current.getToken();
	}
}
