/*
 * A node whose type and text come only from the constructor. Nothing in the class sets children or
 * renderable.
 */
package com.nd.commplatform.entry;

import java.util.List;

/**
 * One node of a marked-up text: its type, text and child nodes.
 */
public class MarkupNode {
	private int type;
	private String text;
	private List<String> children;
	private boolean renderable;

	public MarkupNode(int type, String text) {
		this.type = type;
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	/**
	 * Returns null rather than an empty list, so callers must check before iterating.
	 */
	public List<String> getChildren() {
		return children;
	}

	public boolean isRenderable() {
		return renderable;
	}
}
