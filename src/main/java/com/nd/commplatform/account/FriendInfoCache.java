package com.nd.commplatform.account;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The friend list FriendCache last delivered, kept in memory for AccountService's lookups.
 */
public class FriendInfoCache implements Observer {
	private static FriendInfoCache instance;
	private List friends;

	public static FriendInfoCache getInstance() {
		if (instance == null) {
			instance = new FriendInfoCache();
		}
		return instance;
	}

	public void registerObserver() {
		FriendCache.getInstance().addObserver(this);
	}

	@Override
	public synchronized void update(Observable observable, Object data) {
		friends = new ArrayList((List) data);
	}

	public synchronized void release() {
		FriendCache.getInstance().deleteObserver(this);
		friends = null;
	}

	public synchronized boolean isLoaded() {
		return friends != null;
	}

	public synchronized List getFriendList() {
		return friends == null ? new ArrayList() : new ArrayList(friends);
	}

	public synchronized int getPendingCount() {
		return friends == null ? 0 : friends.size();
	}

	public boolean isPending(String uin) {
		return getFriendInfo(uin) != null;
	}

	public synchronized CopyableUserInfo getFriendInfo(String uin) {
		if (friends != null && uin != null) {
			for (Object o : friends) {
				CopyableUserInfo info = (CopyableUserInfo) o;
				if (uin.equals(info.getUserName())) {
					return info;
				}
			}
		}
		return null;
	}
}
