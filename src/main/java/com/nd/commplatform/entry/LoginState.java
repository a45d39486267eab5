/*
 * Pairs a user, a MarkupText content and a url with a logged-in flag, each set independently
 * through its own setter.
 */
package com.nd.commplatform.entry;

/**
 * One message of the user message list: its sender, content, time text and read flag.
 */
public class LoginState {
	private NdBaseUserInfo user;
	private MarkupText content;
	private String url;
	/**
	 * Reads false until setLoggedIn(true) is called.
	 */
	private boolean loggedIn;

	public NdBaseUserInfo getUser() {
		return user;
	}

	public void setUser(NdBaseUserInfo user) {
		this.user = user;
	}

	public MarkupText getContent() {
		return content;
	}

	public void setContent(MarkupText content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}
}
