package com.nd.commplatform.account;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The saved login settings as one object: LoginPrefs fills it from its preferences file and
 * commits it, which stores it in the SDK's folder, where a later session of the same name reads it.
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
	private final File file;

	/** The login stored under name (the default one for null), read when one is stored. */
	public LoginSession(String name) {
		file = new File(BitmapUtil.getSdkDirectory(), name == null ? "login" : name);
		Properties saved = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			saved.load(in);
		} catch (IOException e) {
			return;
		}
		userName = saved.getProperty("userName", "");
		autoLoginSign = saved.getProperty("autoLoginSign", "");
		autoLogin = Boolean.parseBoolean(saved.getProperty("autoLogin"));
		savePassword = Boolean.parseBoolean(saved.getProperty("isSavePassword"));
		simNum = saved.getProperty("simNum", "");
	}

	public void init() {
		userName = "";
		autoLoginSign = "";
		autoLogin = false;
		savePassword = false;
		simNum = "";
	}

	/** Stores the fields under the session's name. */
	public boolean commit() {
		Properties saved = new Properties();
		saved.setProperty("userName", userName == null ? "" : userName);
		saved.setProperty("autoLoginSign", autoLoginSign == null ? "" : autoLoginSign);
		saved.setProperty("autoLogin", String.valueOf(autoLogin));
		saved.setProperty("isSavePassword", String.valueOf(savePassword));
		saved.setProperty("simNum", simNum == null ? "" : simNum);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			saved.store(out, null);
			return true;
		} catch (IOException e) {
			return false;
		}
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

	/** Whether this session was filled (read, init or LoginPrefs) rather than only created. */
	public boolean hasSession() {
		return userName != null;
	}
}
