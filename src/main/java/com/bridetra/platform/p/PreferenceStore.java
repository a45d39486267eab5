/*
 * Wraps one private preferences file, com_dk_shared_preferences, behind a lazily created
 * singleton. Its string and boolean accessors commit each write synchronously and return whether
 * it was saved.
 */
package com.bridetra.platform.p;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

	private final int mode = Context.MODE_PRIVATE;
	private final SharedPreferences preferences;

	private static PreferenceStore instance = null;

	private PreferenceStore(final Context context, final String name) {
		preferences = context.getSharedPreferences(name, mode);
	}

	public static PreferenceStore getInstance(final Context context) {
		// The first caller's context opens the file; contexts passed on later calls are ignored.
		if (instance == null) {
			instance = new PreferenceStore(context, "com_dk_shared_preferences");
		}
		return instance;
	}
	public String getString(final String cName) {
		return preferences.getString(cName, "");
	}

	public boolean putString(final String cName, final String value) {
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString(cName, value);
		return editor.commit();
	}

	public boolean putBoolean(final String cName, final boolean value) {
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(cName, value);
		return editor.commit();
	}

	public boolean getBoolean(final String cName) {
		return preferences.getBoolean(cName, false);
	}

	/**
	 * Stores an empty string instead of removing the key. getString then returns "" either way, so
	 * a cleared key looks the same as a missing one.
	 */
	public boolean clearString(final String cName) {
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString(cName, "");
		return editor.commit();
	}
}
