/*
 * Holds a binding's code, message and on flag; it is built empty and filled by setters, or filled
 * at once through the constructor.
 */
package com.nd.commplatform.entry;

/**
 * A third-party account bound to the user: its platform code, name and whether the binding is on.
 */
public class BindingInfo {
	private boolean enabled;
	private int code;
	private String message;

	public BindingInfo() {
	}

	/**
	 * Argument order is code, message, then the enabled flag; the empty constructor leaves it
	 * false.
	 */
	public BindingInfo(int code, String message, boolean enabled) {
		this.code = code;
		this.message = message;
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
