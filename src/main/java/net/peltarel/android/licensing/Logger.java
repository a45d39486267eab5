/*
 * Static helpers that send a message to android.util.Log at debug, info or error level, using the
 * simple name of the class the caller passes as the tag.
 */
package net.peltarel.android.licensing;

import android.util.Log;

/**
 * Log output of the licensing library, tagged with the name of the class that logs.
 */
public final class Logger {

	/**
	 * The methods below do not check these flags; they log whatever the flags hold.
	 */
	public static final boolean DEBUG = true;
	public static final boolean INFO = true;
	public static final boolean ERROR = true;

	private Logger() {
	}

	public static void d(String msg, Class<?> cls) {
		Log.d(cls.getSimpleName(), msg);
	}

	public static void i(String msg, Class<?> cls) {
		Log.i(cls.getSimpleName(), msg);
	}

	public static void e(String msg, Class<?> cls) {
		Log.e(cls.getSimpleName(), msg);
	}

	public static void e(String msg, Throwable tr, Class<?> cls) {
		Log.e(cls.getSimpleName(), msg, tr);
	}
}
