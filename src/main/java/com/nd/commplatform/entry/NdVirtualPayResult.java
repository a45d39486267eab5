/*
 * Mutable outcome of a virtual-currency payment. The success flag is stored apart from resultCode
 * and not derived from it, so setting one leaves the other unchanged.
 */
package com.nd.commplatform.entry;

/**
 * The outcome of a virtual-currency payment.
 */
public class NdVirtualPayResult {
	private int resultCode;
	private String orderId;
	private boolean success;
	/**
	 * Written by setMessage; no getter reads it back.
	 */
	private String message;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
