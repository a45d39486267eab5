/*
 * Holds a token, a URL, MarkupText content and a user name for one entry; the user name can be set
 * but has no getter.
 */
package com.nd.commplatform.entry;

/**
 * A chat message of the friend chat list.
 */
public class PayRequest {
	private String token;
	private String url;
	private MarkupText content;
	private String userName;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public MarkupText getContent() {
		return content;
	}

	public void setContent(MarkupText content) {
		this.content = content;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
