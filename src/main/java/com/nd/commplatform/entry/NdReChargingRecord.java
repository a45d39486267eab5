/*
 * Mutable record of one recharge: channel, status and amount can be read back through getters,
 * while orderId can only be set.
 */
package com.nd.commplatform.entry;

/**
 * One recharge of the recharge record list.
 */
public class NdReChargingRecord {
	private String channel;
	private String status;
	/**
	 * A double, so decimal amounts may not be exact; compare them with a tolerance, not with
	 * equals.
	 */
	private double amount;
	private String orderId;

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
