/*
 * Holds one account's fields and converts them to and from JSON, the form SessionManager stores.
 * toJson writes only set fields, meaning non-null strings and non-zero ints, and fromJson reads
 * missing ones back as null or 0, so a round trip keeps every value. merge depends on that: only
 * what the other account set is copied over.
 */
package com.bridetra.platform.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * One account as the SDK keeps it: identity, session, how it logged in (1 name and password,
 * 2 Baidu, 3 Sina, 0 guest), bound phone and balance. Kept as JSON by SessionManager.
 */
public class AccountInfo {
	private String userId;
	private String userName;
	private String sessionId;
	private int loginType;
	private int accountType;
	private String account;
	private String password;
	private String token;
	private int status;
	private Date lastLoginTime;
	private String accessToken;
	private String realName;
	private String phone;
	private String kubiBalance;

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getSessionId() { return sessionId; }
	public void setSessionId(String sessionId) { this.sessionId = sessionId; }
	public int getLoginType() { return loginType; }
	public void setLoginType(int loginType) { this.loginType = loginType; }
	public void setAccountType(int accountType) { this.accountType = accountType; }
	public void setAccount(String account) { this.account = account; }
	public void setPassword(String password) { this.password = password; }
	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public void setStatus(int status) { this.status = status; }
	public void setLastLoginTime(Date lastLoginTime) { this.lastLoginTime = lastLoginTime; }
	public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
	public void setRealName(String realName) { this.realName = realName; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	/**
	 * Writes the same field as setPhone.
	 */
	public void setBindPhone(String phone) { this.phone = phone; }
	public String getKubiBalance() { return kubiBalance; }
	public void setKubiBalance(String kubiBalance) { this.kubiBalance = kubiBalance; }

	/** Copies the fields set in other over this one's. */
	public void merge(AccountInfo other) {
		// Works on JSON copies so that fields without getters, such as password and accessToken,
		// merge too. A null string or zero int in other is absent from its JSON and leaves this
		// value unchanged, so merge can never clear a field.
		JSONObject mine = toJson();
		JSONObject theirs = other.toJson();
		for (java.util.Iterator<String> it = theirs.keys(); it.hasNext();) {
			String key = it.next();
			try {
				mine.put(key, theirs.get(key));
			} catch (JSONException e) {
			}
		}
		// Example: this account has userId u, phone p1 and loginType 1, and other has userId u and
		// sessionId s2. The merged JSON keeps p1 and 1 and gains s2, and copy writes every field
		// back into this same object, so holders of this reference see the change.
		copy(fromJson(mine));
	}

	private void copy(AccountInfo o) {
		userId = o.userId; userName = o.userName; sessionId = o.sessionId; loginType = o.loginType;
		accountType = o.accountType; account = o.account; password = o.password; token = o.token;
		status = o.status; lastLoginTime = o.lastLoginTime; accessToken = o.accessToken;
		realName = o.realName; phone = o.phone; kubiBalance = o.kubiBalance;
	}

	public JSONObject toJson() {
		JSONObject o = new JSONObject();
		try {
			o.putOpt("userId", userId).putOpt("userName", userName).putOpt("sessionId", sessionId)
					.putOpt("account", account).putOpt("password", password).putOpt("token", token)
					.putOpt("accessToken", accessToken).putOpt("realName", realName).putOpt("phone", phone)
					.putOpt("kubiBalance", kubiBalance);
			// Zero means unset here, so a guest's login type 0 is stored as an absent key.
			if (loginType != 0) o.put("loginType", loginType);
			if (accountType != 0) o.put("accountType", accountType);
			if (status != 0) o.put("status", status);
			// The time is stored as epoch milliseconds, and fromJson rebuilds it as a new Date.
			if (lastLoginTime != null) o.put("lastLoginTime", lastLoginTime.getTime());
		} catch (JSONException e) {
		}
		return o;
	}

	public static AccountInfo fromJson(JSONObject o) {
		AccountInfo a = new AccountInfo();
		// The null default keeps an absent string null rather than empty.
		a.userId = o.optString("userId", null);
		a.userName = o.optString("userName", null);
		a.sessionId = o.optString("sessionId", null);
		a.account = o.optString("account", null);
		a.password = o.optString("password", null);
		a.token = o.optString("token", null);
		a.accessToken = o.optString("accessToken", null);
		a.realName = o.optString("realName", null);
		a.phone = o.optString("phone", null);
		a.kubiBalance = o.optString("kubiBalance", null);
		a.loginType = o.optInt("loginType");
		a.accountType = o.optInt("accountType");
		a.status = o.optInt("status");
		if (o.has("lastLoginTime")) a.lastLoginTime = new Date(o.optLong("lastLoginTime"));
		return a;
	}
}
