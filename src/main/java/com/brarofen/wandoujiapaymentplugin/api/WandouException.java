package com.brarofen.wandoujiapaymentplugin.api;

/**
 * Represents exceptions that are raised during RPC calls.
 * 
 */
public class WandouException extends WandouObject {

	/**
	 * Creates a new WandouException that wraps a server-side exception.
	 * 
	 * @param json
	 *            The error as a JSON string.
	 */
	public WandouException(String json) {
		// The error JSON is kept whole; fields such as "code" and "info" are read back through
		// get.
		super(json);
	}

}
