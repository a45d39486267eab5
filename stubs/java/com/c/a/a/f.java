package com.c.a.a;

/**
 * Stand-in for the outside OAuth SDK's service error.
 */
public class f extends Exception {
	public f(String message) {
		super(message);
	}
}
