/*
 * Holds the reply body for one sent request; the request classes treat null or empty data as no
 * reply.
 */
package com.nd.commplatform.account;

public class PendingRequest {
	private byte[] data;

	public void setData(byte[] d) {
		this.data = d;
	}

	public byte[] getData() {
		return this.data;
	}
}
