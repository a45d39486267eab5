/*
 * Reads the error code through BaseResult, then the orderid; HttpClient builds this result for
 * request code GAME_ORDER.
 */
package com.bridetra.platform.entity;

import com.bridetra.platform.result.BaseResult;

import org.json.JSONObject;

/**
 * Reply to a card order: the order the server took in to check.
 */
public class OrderResult extends BaseResult {
	private String orderId;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		orderId = json.optString("orderid");
	}

	public String getOrderId() { return orderId; }
}
