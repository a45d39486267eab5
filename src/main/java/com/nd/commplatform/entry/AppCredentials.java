/*
 * Plain holder for an app id, key and secret, set one at a time with no checks, so each getter
 * returns null until its setter has run.
 */
package com.nd.commplatform.entry;

/**
 * An app id, key and secret.
 */
public class AppCredentials {
	private String appId;
	private String appKey;
	private String appSecret;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppSecret() {
		return appSecret;
	}
}
