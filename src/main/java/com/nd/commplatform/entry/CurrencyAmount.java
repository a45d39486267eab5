/*
 * Pairs an NdVirtualCurrency with an amount stored as a double, so decimal amounts such as 0.1 are
 * not exact.
 */
package com.nd.commplatform.entry;

/**
 * A balance: its currency and amount.
 */
public class CurrencyAmount {
	private NdVirtualCurrency currency;
	private double amount;

	public NdVirtualCurrency getCurrency() {
		return currency;
	}

	public void setCurrency(NdVirtualCurrency currency) {
		this.currency = currency;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
}
