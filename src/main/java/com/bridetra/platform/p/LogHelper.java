/*
 * Wraps a tag string; the constructor is private, so instances come only from create.
 */
package com.bridetra.platform.p;

/**
 * A logger named after the class that uses it.
 */
public class LogHelper {
	private final String tag;

	private LogHelper(String tag) {
		this.tag = tag;
	}

	public static LogHelper create(String tag) {
		return new LogHelper(tag);
	}
}
