/*
 * A global static switch, false until some caller sets it.
 */
package com.bridetra.platform.p;

public class Flags {
	public static boolean enabled = false;
}
