/*
 * Groups a ModeConfig, its ResultCode value and an integer priority into one setting; mode and
 * code have getters, priority is only set.
 */
package com.nd.commplatform.entry;

/**
 * A user setting: its mode, value and priority.
 */
public class ModeResult {
	private ModeConfig mode;
	private ResultCode code;
	private int priority;

	public ModeConfig getMode() {
		return mode;
	}

	public void setMode(ModeConfig mode) {
		this.mode = mode;
	}

	public ResultCode getCode() {
		return code;
	}

	public void setCode(ResultCode code) {
		this.code = code;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
