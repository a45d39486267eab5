/*
 * Thin wrappers over android.util.Base64 with NO_WRAP, so encoded text has no line breaks. decode
 * throws IllegalArgumentException on bad input instead of returning null.
 */
package com.nd.commplatform.account;

import android.util.Base64;

/**
 * Standard Base64 without line breaks, for the image data the requests send and receive.
 */
public class Base64Util {
	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.NO_WRAP);
	}

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
