package com.nd.commplatform.account;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * A listener on FriendCache: gets the friend list (CopyableUserInfo items) each time it changes.
 */
public abstract class FriendCacheObserver implements Observer {

	public abstract void onDataUpdated(List friends);

	@Override
	public void update(Observable observable, Object data) {
		onDataUpdated((List) data);
	}
}
