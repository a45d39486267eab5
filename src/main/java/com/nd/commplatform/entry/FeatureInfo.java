/*
 * Plain holder of an enabled flag, title, integer level and summary. Level has no range check,
 * reads 0 until set, and enabled reads false until set.
 */
package com.nd.commplatform.entry;

/**
 * Whether a product may be bought, with the reason.
 */
public class FeatureInfo {
	private boolean enabled;
	private String title;
	private int level;
	private String summary;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
