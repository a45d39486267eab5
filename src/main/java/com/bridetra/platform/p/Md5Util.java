/*
 * Produces MD5 digests as hex strings: md5 hashes the bytes and toHex formats each digest byte.
 */
package com.bridetra.platform.p;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {
	public static String toHex(final byte[] bys, final String separator, final boolean uppercase) {
		final StringBuilder md5StrBuff = new StringBuilder();
		for (int i = 0; i < bys.length; i++) {
			// Masking with 0xFF turns signed bytes into 0-255, so -1 becomes ff rather than
			// ffffffff. A single digit such as a gets a leading 0, giving 0a.
			String tmp = Integer.toHexString(bys[i] & 0xFF);
			if (uppercase) {
				tmp = tmp.toUpperCase();
			}
			if (tmp.length() == 1) {
				md5StrBuff.append("0");
			}
			// The separator follows every byte, including the last.
			md5StrBuff.append(tmp).append(separator);
		}

		return md5StrBuff.toString();
	}

	public static String md5(final byte[] data, final boolean uppercase) {
		String md5 = "";
		try {
			MessageDigest messageDigest = null;
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(data);
			final byte[] digest = messageDigest.digest();
			md5 = toHex(digest, "", uppercase);
		} catch (final NoSuchAlgorithmException e) {
		}
		// Stays empty if MD5 is unavailable.
		return md5;
	}
}
