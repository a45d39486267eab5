/*
 * Keeps the purchase JSON and signature exactly as received and parses the JSON once, only to read
 * productId as the sku.
 */
package com.example.android.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the billing app reports it: JSON data and its signature. */
public class Purchase {
	private String mOriginalJson;
	private String mSignature;
	private String mSku;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		// Throws JSONException on malformed data, which IabHelper turns into a bad-response
		// result.
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// optString gives "" when productId is absent, so the sku of a parsed purchase is never
		// null.
		mSku = o.optString("productId");
	}


	public String getSku() {
		return mSku;
	}


	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}
}
