/*
 * The three adders are the same put under different names. A name added twice keeps only its last
 * value, as in any HashMap.
 */
package com.nd.commplatform.account;

import java.util.HashMap;

/**
 * The named parameters of one request; RequestEncoder writes them as the JSON body.
 */
public class RequestParams extends HashMap {
	public void add(String name, Object value) {
		put(name, value);
	}

	public void addParam(String name, Object value) {
		put(name, value);
	}

	public void putParam(String name, Object value) {
		put(name, value);
	}
}
