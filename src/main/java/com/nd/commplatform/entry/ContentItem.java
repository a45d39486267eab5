/*
 * Groups an enabled flag, a name, a MessageInfo, a MarkupText body and a summary for one item. All
 * are plain fields set by whoever builds it.
 */
package com.nd.commplatform.entry;

/**
 * A system message.
 */
public class ContentItem {
	private boolean enabled;
	private String name;
	private MessageInfo info;
	/**
	 * getNodes on this body returns a single plain node that holds the whole text.
	 */
	private MarkupText markup;
	private String summary;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setName(String name) {
		this.name = name;
	}

	public MessageInfo getInfo() {
		return info;
	}

	public void setInfo(MessageInfo info) {
		this.info = info;
	}

	public MarkupText getMarkup() {
		return markup;
	}

	public void setMarkup(MarkupText markup) {
		this.markup = markup;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
