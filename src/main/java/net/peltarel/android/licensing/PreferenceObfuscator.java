package net.peltarel.android.licensing;

import android.content.SharedPreferences;

import java.security.GeneralSecurityException;

/**
 * Stores strings in {@link SharedPreferences} through an {@link Obfuscator}.
 * Writes are collected until {@link #commit()}.
 */
public class PreferenceObfuscator {

	private final SharedPreferences mPreferences;
	private final Obfuscator mObfuscator;
	private SharedPreferences.Editor mEditor;

	public PreferenceObfuscator(SharedPreferences sp, Obfuscator o) {
		mPreferences = sp;
		mObfuscator = o;
	}

	public void putString(String key, String value) {
		if (mEditor == null) {
			mEditor = mPreferences.edit();
		}
		mEditor.putString(key, mObfuscator.obfuscate(value, key));
	}

	/**
	 * @return the stored value, or defValue when none is stored or the stored one
	 * 		does not unobfuscate (altered, or made for another application or device)
	 */
	public String getString(String key, String defValue) {
		String value = mPreferences.getString(key, null);
		if (value == null) {
			return defValue;
		}
		try {
			return mObfuscator.unobfuscate(value, key);
		} catch (GeneralSecurityException e) {
			Logger.e("Invalid value for " + key, e, PreferenceObfuscator.class);
			return defValue;
		}
	}

	public void commit() {
		if (mEditor != null) {
			mEditor.commit();
			mEditor = null;
		}
	}
}
