/*
 * Polls for a new-app count and a pair of daily counts, and reports both to a CountListener. start
 * cancels any earlier timer, then starts a PeriodicTimer with a 60000 ms period that feeds
 * pairCallback. It also loads the last seen item from preferences and schedules message 0 after
 * 8000 ms. Each message 0 runs retryRequest, which waits another 8000 ms while no user id is known
 * and otherwise asks AccountService for the product count keyed by the last item. The item is
 * persisted only when save is called, and stop cancels the timer, clears pending messages and
 * destroys the three callbacks.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NamedCount;

import java.util.ArrayList;

public class NewAppMonitor {

	private int firstCount = 0;
	private int secondCount = 0;
	private String lastNewAppItem = "";
	private Context context;
	private NewAppMonitor.CountListener listener;
	private PeriodicTimer timer;
	private int retryCount = 0;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0 :
					retryRequest();
					break;
			}
		}
	};

	private ResultCallback pairCallback = new ResultCallback() {

		@Override
		public void callback(int errorCode, Object value) {
			handlePair(errorCode, (int[]) value);
		}

		// Negative counts are clamped to 0 before the listener sees them, so {-3, 5} reports (0,
		// 5). A nonzero error, a missing listener, or an array shorter than two is ignored.
		public void handlePair(int errorCode, int[] pair) {

			if (errorCode != 0) {
				return;
			}
			if (listener == null) {
				return;
			}
			if (pair == null) {
				return;
			}
			if (pair.length < 2) {
				return;
			}

			firstCount = pair[0];
			secondCount = pair[1];

			if (firstCount < 0) {
				firstCount = 0;
			}
			if (secondCount < 0) {
				secondCount = 0;
			}

			listener.onRangeChanged(firstCount, secondCount);
		}
	};

	private ResultCallback newAppCallback = new ResultCallback() {

		@Override
		public void callback(int errorCode, Object value) {
			handleCount(errorCode, (NamedCount) value);
		}

		// On success, the returned name and count decide whether a new item is announced. Error -4
		// is only logged.
		public void handleCount(int errorCode, NamedCount count) {
			if (errorCode == 0) {
				handleNewItem(count.getCount(), count.getName());
			} else if (errorCode == -4) {
				Log.d("New App Count", "Session Invalid.");
			}
		}
	};

	private ResultCallback listCallback = new ResultCallback() {

		@Override
		public void callback(int errorCode, Object value) {
			handleList(errorCode, (ArrayList) value);
		}

		public void handleList(int errorCode, ArrayList list) {
			if (errorCode == 0) {
				retryRequest();
			} else {
				// A failed list request schedules another retry after 8000 ms, and a successful
				// one retries at once.
				handler.sendEmptyMessageDelayed(0, 8000);
			}
		}
	};

	public void save() {
		if (lastNewAppItem.equals("")) {
			return;
		}
		saveItem();
	}

	public void start(Context context, NewAppMonitor.CountListener listener) {
		cancelTimer();
		this.context = context;
		this.listener = listener;
		startTimer();
		loadItem();
		handler.sendEmptyMessageDelayed(0, 8000);
	}

	public void stop() {
		cancelTimer();
		newAppCallback.destroy();
		pairCallback.destroy();
		listCallback.destroy();
	}

	protected void cancelTimer() {
		if (timer != null) {
			timer.stop();
			timer = null;
		}
		handler.removeMessages(0);
	}

	/**
	 * Reports only when the item differs from the last one and the count is positive. The item is
	 * remembered only in that case, so a repeat of the same item is reported once.
	 */
	private void handleNewItem(int count, String item) {
		if (lastNewAppItem.equals(item)) {
			return;
		}
		if (count <= 0) {
			count = 0;
		}
		if (count > 0) {
			lastNewAppItem = item;
			listener.onNewAppCount(count);
		}
	}

	private void loadItem() {
		SharedPreferences pref = context.getSharedPreferences("sNewAppPref",
				Context.MODE_PRIVATE);
		lastNewAppItem = pref.getString("sNewAppItem", "");
	}

	private void saveItem() {
		SharedPreferences pref = context.getSharedPreferences("sNewAppPref",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString("sNewAppItem", lastNewAppItem);
		editor.commit();
	}

	private void requestNewApp() {

		AccountService service = AccountService.getInstance();

		String appId = lastNewAppItem;
		// With no stored item, a fixed default string is sent in its place.
		if (appId == null || appId.trim().equals("")) {
			appId = "2000-01-01 12:00:00";
		}
		service.queryProductNum(context, appId, newAppCallback);
	}

	/**
	 * At most four attempts run per instance, because retryCount increments on every call,
	 * including calls that only wait for a user id. start does not reset the counter.
	 */
	private void retryRequest() {
		handler.removeMessages(0);
		if (retryCount > 3) {
			return;
		}
		String userId = AccountService.getInstance().getUserId();

		if (userId == null || userId.trim().equals("")) {
			handler.sendEmptyMessageDelayed(0, 8000);
		} else {
			requestNewApp();
		}

		++retryCount;
	}

	private void startTimer() {
		timer = new PeriodicTimer(context, pairCallback);
		timer.start(60000);
	}

	public interface CountListener {
		public void onNewAppCount(int count);

		public void onRangeChanged(int dailyNewCount, int dailyActivedCount);
	}
}
