/*
 * Wraps one text string; getNodes builds a new list on every call, so changes to a returned list
 * do not reach the next one.
 */
package com.nd.commplatform.entry;

import java.util.ArrayList;
import java.util.List;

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

	/**
	 * The text as nodes: a text without markup is one plain text node (type 0).
	 */
	public List<MarkupNode> getNodes() {
		List<MarkupNode> nodes = new ArrayList<MarkupNode>();
		// Added even when the text is null, so the list always holds exactly one node.
		nodes.add(new MarkupNode(0, text));
		return nodes;
	}
}
