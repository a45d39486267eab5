/*
 * Reads and writes string values in one SharedPreferences file, with a fixed namespace prefix on
 * every key. Missing keys read as an empty string. saveValue commits synchronously and returns the
 * value it stored.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
	
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("com.nd.thirdplatform", Context.MODE_APPEND);
	}

	public static String loadValue(Context context, String key) {
		return getPreferences(context).getString("com_nd_thirdplatform_" + key, "");
	}
	
	public static String saveValue(Context context, String key, String value) {
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("com_nd_thirdplatform_" + key, value);
		editor.commit();
		
		return value;
	}
	
}
