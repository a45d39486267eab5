/*
 * Reads the error code through BaseResult, then the user name, balance and records array, turning
 * each record into a map keyed time, amount and type, in the server's order.
 */
package com.bridetra.platform.result;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reply to the recharge history request: user name, balance and the records, each a map of
 * time, amount and type.
 */
public class RechargeHistoryResult extends BaseResult {
	private String userName, kubiBalance;
	private List<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		userName = json.optString("username");
		// The balance reads as "0" when missing, as in KubiBalanceResult.
		kubiBalance = json.optString("kubibalance", "0");
		JSONArray array = json.optJSONArray("records");
		// A missing records array leaves the list empty.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject r = array.optJSONObject(i);
			HashMap<String, String> record = new HashMap<String, String>();
			// Every map has all three keys, and a field absent from a record maps to optString's
			// default.
			record.put("time", r.optString("time"));
			record.put("amount", r.optString("amount"));
			record.put("type", r.optString("type"));
			records.add(record);
		}
	}

	public String getUserName() { return userName; }
	public String getKubiBalance() { return kubiBalance; }
	public List<HashMap<String, String>> getRecords() { return records; }
}
