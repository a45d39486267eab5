package com.nd.commplatform.account;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * A listener on FriendCache: gets the friend list (CopyableUserInfo items) each time it changes, on
 * the main thread, since the cache tells from its worker thread and the listeners are pages.
 */
public abstract class FriendCacheObserver implements Observer {

	public abstract void onDataUpdated(List friends);

	@Override
	public void update(Observable observable, final Object data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onDataUpdated((List) data);
			}
		});
	}
}
