package com.nd.commplatform.account;

/**
 * The saved login settings as one object: LoginPrefs fills it from its preferences file and
 * commits it as the current session.
 */
public class LoginSession {
	private String userName;
	private String autoLoginSign;
	private boolean autoLogin;
	private boolean savePassword;
	private String simNum;

	public LoginSession(String name) {
	}

	public void init() {
		userName = "";
		autoLoginSign = "";
		autoLogin = false;
		savePassword = false;
		simNum = "";
	}

	public boolean commit() {
		return true;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAutoLoginSign() {
		return autoLoginSign;
	}

	public void setAutoLoginSign(String autoLoginSign) {
		this.autoLoginSign = autoLoginSign;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public boolean isSavePassword() {
		return savePassword;
	}

	public void setSavePassword(boolean savePassword) {
		this.savePassword = savePassword;
	}

	public void setSimNum(String simNum) {
		this.simNum = simNum;
	}
}
