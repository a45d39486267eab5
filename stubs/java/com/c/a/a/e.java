package com.c.a.a;

/**
 * Stand-in for the outside OAuth SDK's sign-in page error.
 */
public class e extends Exception {
	public e(String message) {
		super(message);
	}
}
