/*
 * Holds saved sign-in fields behind plain getters and setters; isComplete decides whether they are
 * enough to use.
 */
package com.nd.commplatform.entry;

/**
 * Saved sign-in data: user name, password and the auto-login and remember flags.
 */
public class LoginCredentials {
	private boolean autoLogin;
	private String username;
	private String password;
	private boolean rememberMe;

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isRememberMe() {
		return rememberMe;
	}

	public void setRememberMe(boolean rememberMe) {
		this.rememberMe = rememberMe;
	}

	/**
	 * Complete means only a non-empty user name; the password is not checked, so an empty or null
	 * password still counts.
	 */
	public boolean isComplete() {
		return username != null && username.length() > 0;
	}
}
