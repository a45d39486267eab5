/*
 * Computes MD5 digests of byte arrays, either as 16 raw bytes or as 32 lowercase hex characters
 * through HexCodec; both return null when MD5 is unavailable.
 */
package com.nd.commplatform.account;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {
	public static byte[] digest(byte[] input) {
		MessageDigest messageDigest;
		byte[] result;		
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(input, 0, input.length);
			result = messageDigest.digest();
		} catch (NoSuchAlgorithmException sae) {
			sae.printStackTrace();
			result = null;
		}
		
		return result;
	}

	public static String digestHex(byte[] values) {
		byte[] digest = digest(values);
		return digest != null ? HexCodec.toHex(digest) : null;
	}
}
