/*
 * Mutable pair of a name and an integer count; until set, the name is null and the count zero.
 */
package com.nd.commplatform.entry;

/**
 * A name and a count.
 */
public class NamedCount {
	private String name;
	private int count;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
