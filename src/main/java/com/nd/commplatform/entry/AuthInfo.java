/*
 * Holds three OAuth addresses fixed at construction, since there are no setters. getLoginUrl
 * returns the first argument, and getRedirectUrl returns the third, the callback address.
 */
package com.nd.commplatform.entry;

/**
 * A third platform's OAuth login addresses: the login page, a backup page and the callback address
 * the login ends on.
 */
public class AuthInfo {
	private String loginUrl;
	private String backupUrl;
	private String callbackUrl;

	public AuthInfo(String loginUrl, String backupUrl, String callbackUrl) {
		this.loginUrl = loginUrl;
		this.backupUrl = backupUrl;
		this.callbackUrl = callbackUrl;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public String getRedirectUrl() {
		return callbackUrl;
	}
}
