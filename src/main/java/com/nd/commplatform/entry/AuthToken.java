/*
 * Mutable pair of a token string and its secret; both start null and are set independently.
 */
package com.nd.commplatform.entry;

/**
 * A token and its secret.
 */
public class AuthToken {
	private String token;
	private String secret;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}
}
