package com.nd.commplatform.account;

import java.util.List;

/**
 * An activity naming several apps (ActivityOption).
 */
public class MultiTypeActivity extends ActivityBase {
	@SuppressWarnings("rawtypes")
	private List friends;

	@SuppressWarnings("rawtypes")
	public List getFriends() {
		return friends;
	}

	@SuppressWarnings("rawtypes")
	public void setFriends(List friends) {
		this.friends = friends;
	}
}
