/*
 * Static holder for integer results keyed by integer, plus one pending ResultCallback and pay
 * result, all shared by every caller. putResult stores or replaces a value, and fireCallback hands
 * the value under key 2, with the pay result, to the pending callback.
 */
package com.nd.commplatform.account;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdVirtualPayResult;

import java.util.HashMap;

public final class ErrorLogger {

	private static ResultCallback callback = null;
	private static NdVirtualPayResult payResult = null;

	public static int pendingCount = 0;

	/** Profile parts changed since the last look (1 portrait, 2 details). */
	public static int changed = 0;

	public static void clearAll() {
		resetState();
		if (callbacks != null) {
			callbacks.clear();
			callbacks = null;
		}
	}

	public static void removeResult(int key) {
		if (callbacks != null) {
			callbacks.remove(key);
		}
	}

	public static void putResult(int key, int value) {
		if (callbacks == null) {
			callbacks = new HashMap();
		}
        callbacks.remove(key);
		callbacks.put(key, new IntPair(key, value));
	}

	public static void setCallback(ResultCallback cb) {
		callback = cb;
	}

	public static void setPayResult(NdVirtualPayResult result) {
		payResult = result;
	}

	public static void resetState() {
		callback = null;
		payResult = null;
	}

	public static void removeCallback(int key) {
		if (callbacks != null) {
			callbacks.remove(key);
		}
	}
	
	/**
	 * Snapshots and clears the callback and pay result first. As a result, a callback fires at
	 * most once per setCallback and is dropped if no key 2 result exists; the key 2 result is
	 * removed before the call.
	 */
	public static void fireCallback() {
		ResultCallback call = callback;
		NdVirtualPayResult pay = payResult;
		resetState();
		
		if (call != null && hasResult(2)) {
			int code = getResult(2);
			removeResult(2);
			call.callback(code, pay);
		}
	}

	public static boolean hasResult(int key) {
		boolean b = (callbacks != null) && (callbacks.get(key) != null);
		return b;
	}

	/**
	 * Returns 0 both for a missing key and for a stored 0; hasResult tells them apart.
	 */
	public static int getResult(int key) {
		if (callbacks == null) {
			return 0;
		}
		IntPair p = (IntPair) callbacks.get(key);
		return (p == null) ? 0 : p.second;
	}

	private static HashMap callbacks = null;
}
