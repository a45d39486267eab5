/*
 * Encodes bytes as lowercase hex text and decodes hex text back to bytes, two characters per byte
 * with the high nibble first.
 */
package com.nd.commplatform.account;

public class HexCodec {
	private static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String toHex(byte[] bytes) {
		StringBuilder builder = new StringBuilder(2 * bytes.length);
		for (int i = 0; i < bytes.length; i++) {
			// Masking before the shift keeps the index in 0 to 15; e.g. byte -85 (0xAB) gives 'a'
			// then 'b'.
			builder.append(hexDigits[((bytes[i] & 0xF0) >>> 4)]);
			builder.append(hexDigits[(bytes[i] & 0xF)]);
		}
		return builder.toString();
	}

	public static byte[] fromHex(String text) {
		int index = 0;
		// Odd lengths are rejected; each pair is parsed in base 16, so uppercase digits also work,
		// other characters throw NumberFormatException, and "ff" becomes byte -1.
		if (text.length() % 2 != 0)
			throw new IllegalArgumentException();
		char[] chars = text.toCharArray();
		byte[] bytes = new byte[text.length() / 2];
		int len = text.length();
		for (int k = 0; k < len;) {
			int m = k + 1;
			int n = Integer.parseInt("" + chars[k]
					+ chars[(m++)], 16) & 0xFF;
			bytes[index] = new Integer(n).byteValue();
			index++;
			k = m;
		}
		return bytes;
	}
}
