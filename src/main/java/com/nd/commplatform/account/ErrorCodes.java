package com.nd.commplatform.account;

/**
 * Turns the result codes of the service (0 success, positive codes for its errors) into the codes
 * the SDK hands to callbacks: 0 stays 0, a positive code n becomes -n, and the SDK's own negative
 * codes (-2 network failure, -3 bad reply) pass unchanged.
 */
public class ErrorCodes {
	public static int map(int code) {
		return code > 0 ? -code : code;
	}

	public static int fromCode(int code) {
		return map(code);
	}
}
