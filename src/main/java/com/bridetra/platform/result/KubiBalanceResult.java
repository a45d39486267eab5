/*
 * Reads the error code through BaseResult, then kubibalance, which reads as "0" when the reply
 * lacks it.
 */
package com.bridetra.platform.result;

import org.json.JSONObject;

/**
 * Reply to the balance request.
 */
public class KubiBalanceResult extends BaseResult {
	private String kubiBalance;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		kubiBalance = json.optString("kubibalance", "0");
	}

	public String getKubiBalance() { return kubiBalance; }
}
