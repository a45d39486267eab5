package com.nd.commplatform.entry;

/**
 * A text that may hold markup.
 */
public class MarkupText {
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
