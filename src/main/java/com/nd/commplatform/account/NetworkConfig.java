/*
 * Shared connect and read timeout values, both 30000, that classes of this package can read or
 * change.
 */
package com.nd.commplatform.account;

public class NetworkConfig {
	protected static int connectTimeout = 30000;
	protected static int readTimeout = 30000;
}
