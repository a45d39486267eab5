/*
 * Parses a JSON reply into an ordered list of Items, one for each element of its Items array, so
 * index i answers entry i.
 */
package com.nd.commplatform.entry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to a GoodsOrder (SubmitRequest): one item per order entry, each saying whether
 * that gift went through.
 */
public class OrderResult {
	private List<Item> items = new ArrayList<Item>();

	public OrderResult(JSONObject json) throws JSONException {
		// getJSONArray throws JSONException when Items is missing or is not an array, so
		// construction fails instead of giving an empty result.
		JSONArray list = json.getJSONArray("Items");
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			// optInt gives 0 for a missing Success, so only a value of 1 counts; 0, 2 or an absent
			// key all give false.
			items.add(new Item(item.optInt("Success") == 1));
		}
	}

	public int getItemCount() {
		return items.size();
	}

	/**
	 * Throws IndexOutOfBoundsException outside 0 to getItemCount() - 1.
	 */
	public Item getItem(int index) {
		return items.get(index);
	}

	public static class Item {
		private boolean success;

		Item(boolean success) {
			this.success = success;
		}

		public boolean isSuccess() {
			return success;
		}
	}
}
