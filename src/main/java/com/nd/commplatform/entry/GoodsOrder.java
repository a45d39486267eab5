/*
 * Holds an order's product fields, fixed at construction, plus a growing list of serial and uin
 * pairs. toJson writes them with org.json: the scalar fields become top-level keys and the pairs
 * become an Items array of objects.
 */
package com.nd.commplatform.entry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An order for goods sent to friends (SubmitRequest, command 106): the product, its price and
 * count, a remark, and one entry per gift: the product serial and the receiving uin.
 */
public class GoodsOrder {
	private String productId;
	private String productName;
	private double price;
	private double originalPrice;
	private int count;
	private String description;
	private String remark;
	/**
	 * Each entry is a two-element array, serial at index 0 and uin at index 1; addEntry is its
	 * only writer.
	 */
	private List<String[]> entries = new ArrayList<String[]>();

	public GoodsOrder(String productId, String productName, double price, double originalPrice,
			int count, String description, String remark) {
		this.productId = productId;
		this.productName = productName;
		this.price = price;
		this.originalPrice = originalPrice;
		this.count = count;
		this.description = description;
		this.remark = remark;
	}

	public void addEntry(String serial, String uin) {
		entries.add(new String[] { serial, uin });
	}

	/**
	 * put throws JSONException for a NaN or infinite price, and a null string value leaves its key
	 * out of the object.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("ProductId", productId);
		json.put("ProductName", productName);
		json.put("Price", price);
		json.put("OriginPrice", originalPrice);
		json.put("Count", count);
		json.put("Description", description);
		json.put("Remark", remark);
		JSONArray list = new JSONArray();
		for (String[] entry : entries) {
			JSONObject item = new JSONObject();
			// Entries keep insertion order, so Items lists them in the order addEntry received
			// them.
			item.put("Serial", entry[0]);
			item.put("Uin", entry[1]);
			list.put(item);
		}
		json.put("Items", list);
		return json;
	}
}
