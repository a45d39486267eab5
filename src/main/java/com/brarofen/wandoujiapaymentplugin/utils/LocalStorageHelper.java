/*
 * Reads and writes string values in one private SharedPreferences file of the app.
 */
package com.brarofen.wandoujiapaymentplugin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The plugin's saved values (app key, last checked version), in the app's own preferences.
 */
public class LocalStorageHelper {

	private static final String PREFERENCE_NAME = "wandoujia_payment_plugin";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static void putString(Context context, String key, String value) {
		// commit writes synchronously before returning. Its success flag is ignored.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key) {
		// Gives null when the key was never saved.
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return getPreferences(context).getString(key, defaultValue);
	}
}
