package net.peltarel.android.licensing;

import java.security.GeneralSecurityException;

/**
 * Hides values stored on the device, such as the licence check times kept by
 * {@link PreferenceObfuscator}.
 */
public interface Obfuscator {

	/**
	 * @param original value to hide
	 * @param key the preference key the value is stored under; bound into the result
	 */
	String obfuscate(String original, String key);

	/**
	 * @throws GeneralSecurityException when the value was not made by
	 * 		{@link #obfuscate(String, String)} of this obfuscator for the same key
	 */
	String unobfuscate(String obfuscated, String key) throws GeneralSecurityException;
}
