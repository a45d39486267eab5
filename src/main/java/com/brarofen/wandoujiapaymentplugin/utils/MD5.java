/*
 * MD5 helpers. get hashes a string to 32 lowercase hex digits, sign hashes the value followed by
 * the key, and each check overload recomputes that hash and compares it with the given signature.
 */
package com.brarofen.wandoujiapaymentplugin.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	public static final String sign(String value, String key) {
		return get(value + key);
	}

	public static boolean check(String value, String sign) {
		return get(value).equals(sign);
	}

	public static boolean check(String value, String key, String sign) {
		return get(value + key).equals(sign);
	}

	public static final String get(String inStr) {
		MessageDigest md = null;
		String outStr = null;
		try {
			md = MessageDigest.getInstance("MD5");
			byte[] digest = null;
			byte[] byteArray = inStr.getBytes();
			md.update(byteArray);
			digest = md.digest();
			StringBuffer hexValue = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// The mask turns a signed byte into 0..255, so -1 becomes 255 and prints as "ff".
				// A byte of 10 gives "a", which the loop pads to "0a".
				int val = ((int) digest[i]) & 0xff;
				String hex = Integer.toHexString(val);
				while (hex.length() < 2) {
					hex = "0" + hex;
				}
				hexValue.append(hex);
			}
			outStr = hexValue.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			outStr = "";
		}
		return outStr;
	}
}
