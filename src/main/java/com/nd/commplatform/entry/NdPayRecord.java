/*
 * Plain mutable holder for one payment entry: order id, currency, status and channel as strings,
 * plus an integer quantity and a double price. Nothing here ties quantity to price, so any total
 * is worked out by callers.
 */
package com.nd.commplatform.entry;

/**
 * One payment of the pay record list.
 */
public class NdPayRecord {
	private String orderId;
	private String currency;
	private String status;
	private int quantity;
	/**
	 * Stored as a double, so sums of prices can carry binary rounding error; round before showing
	 * a total.
	 */
	private double price;
	private String channel;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}
