/*
 * Wraps android.util.Base64 so that encoding emits one line with no breaks, and decode failures
 * arrive as the checked Base64DecoderException.
 */
package net.peltarel.android.licensing;

/**
 * Base64 (RFC 2045) encoding of keys and obfuscated values.
 */
public final class Base64 {

	private Base64() {
	}

	public static String encode(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String s) throws Base64DecoderException {
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
