/*
 * Holds a message's int type, title and description, each set and read independently with no
 * checks; type reads 0 until set.
 */
package com.nd.commplatform.entry;

/**
 * The type, title and description of a message.
 */
public class MessageInfo {
	private int type;
	private String title;
	private String description;

	public void setType(int type) {
		this.type = type;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
