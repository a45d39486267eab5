/*
 * Adds a raw users list to ActivityBase; the setter keeps the given reference and the getter hands
 * back that same list.
 */
package com.nd.commplatform.account;

import java.util.List;

/**
 * An activity naming users (ActivityItem).
 */
public class OneTypeActivity extends ActivityBase {
	@SuppressWarnings("rawtypes")
	private List users;

	@SuppressWarnings("rawtypes")
	public List getUsers() {
		return users;
	}

	@SuppressWarnings("rawtypes")
	public void setUsers(List users) {
		this.users = users;
	}
}
