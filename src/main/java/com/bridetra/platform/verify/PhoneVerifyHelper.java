package com.bridetra.platform.verify;

/**
 * Finds the verify code the server sent by SMS, so it can be filled in.
 */
public interface PhoneVerifyHelper {
	/** Looks again for the code. */
	void refresh();

	/** The code found, or null. */
	String getVerifyCode();
}
