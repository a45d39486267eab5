package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Baidu statistics SDK (not served): events are written to the log.
 */
public class StatService {
	public static void onEvent(Context context, String eventId, String label, int count) {
		Log.i("StatService", eventId + " " + label + " " + count);
	}
}
