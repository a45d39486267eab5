package com.nd.commplatform.account;

/**
 * The saved login settings as one object: LoginPrefs fills it from its preferences file and
 * commits it as the current session.
 */
public class LoginSession {
	/** Whether an earlier run left the SDK's folder (and so its caches) on external storage. */
	public static boolean hasStoredSession() {
		return BitmapUtil.getSdkDirectory().isDirectory();
	}

	/** Drops the session in memory, so LoginPrefs reads the saved one again. */
	public static void purgeExpired() {
		LoginPrefs.session = null;
	}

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

	public String getSimNum() {
		return simNum;
	}

	/** Whether this session was filled (init or LoginPrefs) rather than only created. */
	public boolean hasSession() {
		return userName != null;
	}
}
