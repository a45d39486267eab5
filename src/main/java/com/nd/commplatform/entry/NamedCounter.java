/*
 * Holds the same pair as NamedCount, count first; the name has a setter but no getter.
 */
package com.nd.commplatform.entry;

/**
 * A name and a count.
 */
public class NamedCounter {
	private int count;
	private String name;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setName(String name) {
		this.name = name;
	}
}
