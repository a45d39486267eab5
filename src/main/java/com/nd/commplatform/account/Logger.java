package com.nd.commplatform.account;

import android.content.Context;
import android.util.Log;

/**
 * SDK log output: each call writes one line under the caller's tag.
 */
public class Logger {
	public static void info(String tag, String msg, Context context) {
		Log.i(tag, msg);
	}

	public static void debug(String tag, String msg, Context context) {
		Log.d(tag, msg);
	}

	public static void error(String tag, String msg, Context context) {
		Log.e(tag, msg);
	}

	public static void warn(String tag, String msg, Context context) {
		Log.w(tag, msg);
	}

	public static void logError(String tag, String msg, Context context) {
		Log.e(tag, msg);
	}

	public static void log(String tag, String msg, Context context) {
		Log.v(tag, msg);
	}
}
