package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics SDK, which is not served: it only records which sessions are
 * open, and sends nothing anywhere.
 */
public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static int sOpenSessions;
	private static String sApiKey;

	private FlurryAgent() {
	}

	/**
	 * Only logs the start here; the Flurry SDK starts a session that it reports to its servers.
	 */
	public static synchronized void onStartSession(Context context, String apiKey) {
		sApiKey = apiKey;
		sOpenSessions++;
		Log.d(TAG, "session started for " + apiKey);
	}

	public static synchronized void onEndSession(Context context) {
		if (sOpenSessions > 0) sOpenSessions--;
		Log.d(TAG, "session ended for " + sApiKey);
	}

}
