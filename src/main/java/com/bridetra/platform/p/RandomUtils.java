/*
 * Draws each character uniformly from 62 letters and digits using one shared Random; a length of
 * zero or less yields no characters.
 */
package com.bridetra.platform.p;

import java.util.Random;

public class RandomUtils {
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final Random random = new Random();

	/** length random letters and digits. */
	public static String randomString(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
