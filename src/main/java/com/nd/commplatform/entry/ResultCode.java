/*
 * Wraps one int value; the no-argument constructor leaves it at zero.
 */
package com.nd.commplatform.entry;

/**
 * A setting value.
 */
public class ResultCode {
	private int code;

	public ResultCode() {
	}

	public ResultCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
