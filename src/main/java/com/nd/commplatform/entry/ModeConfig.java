/*
 * Pairs an integer mode with a name; only the mode can be read back, through getMode.
 */
package com.nd.commplatform.entry;

/**
 * A setting mode and its name.
 */
public class ModeConfig {
	private int mode;
	private String name;

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setName(String name) {
		this.name = name;
	}
}
