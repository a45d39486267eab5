/*
 * Pairs an integer platform id with a visibility flag, which stays false until setVisible is
 * called.
 */
package com.nd.commplatform.entry;

/**
 * Whether the entry of one platform is shown.
 */
public class ViewState {
	private int platform;
	private boolean visible;

	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
