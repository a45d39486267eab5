/*
 * Converts int and short values to and from little-endian byte arrays, low byte first, reading
 * each byte as unsigned.
 */
package com.nd.commplatform.account;

public class ByteConverter {
	public static int bytesToInt(byte[] bytes) {
		int i = 0;
		// Adds bytes 3, 2 and 1 as unsigned values, multiplying by 256 after each, then adds byte
		// 0; e.g. {0,1,0,0} gives 256 and {-1,0,0,0} gives 255.
		for (int j = 0; j < 3; j++) {
			if (bytes[(3 - j)] >= 0) {
				i += bytes[(3 - j)];
				i *= 256;
				continue;
			}
			i += 256;
			i += bytes[(3 - j)];
			i *= 256;
		}
		if (bytes[0] >= 0)
			i += bytes[0];
		else
			i += 256 + bytes[0];

		return i;
	}

	public static byte[] intToBytes(int value) {
		byte[] bytes = new byte[4];
		for (int i = 0; i < 4; i++)
			bytes[i] = ((byte) (0xFF & value >> (8 * i)));
		return bytes;
	}

	public static byte[] shortToBytes(short value) {
		byte[] bytes = new byte[2];
		bytes[0] = ((byte) (value & 0xFF));
		bytes[1] = ((byte) (0xFF & value >> 8));
		return bytes;
	}

	public static short bytesToShort(byte[] bytes) {
		int i = (bytes[1] >= 0 ? bytes[1] : bytes[1] + 256) * 256;
		if (bytes[0] >= 0)
			i += bytes[0];
		else
			i += 256 + bytes[0];
		return (short) i;
	}
}
