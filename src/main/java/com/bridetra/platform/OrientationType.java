/*
 * Orientation values for b_2 and a_2.a(int); portrait is the default in b_2.
 */
package com.bridetra.platform;

/**
 * Screen orientations of the SDK's screens; the values are those of ActivityInfo.
 */
public class OrientationType {
	public static final int LANDSCAPE = 0;
	public static final int PORTRAIT = 1;
}
