/*
 * Turns one entry of the channel array into a channel id and two string lists, amounts and card
 * rules, each copied in the server's order; ChannelDetailResult calls fromJson once per entry.
 */
package com.bridetra.platform.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One pay channel of the channel list: its id (1-3 phone cards, 4-17 game cards, 101 third-party
 * pay, 102 wealth card, 103 kubi, 106 bank card), the amounts it takes and, for cards, the card
 * rules: the card number lengths and the password lengths, each a comma-separated list.
 */
public class PayChannel {
	private String channelId;
	private ArrayList<String> amounts = new ArrayList<String>();
	private ArrayList<String> cardRules = new ArrayList<String>();

	public static PayChannel fromJson(JSONObject json) {
		PayChannel c = new PayChannel();
		c.channelId = json.optString("channelid");
		JSONArray a = json.optJSONArray("amounts");
		// A missing array leaves its list empty, and optString gives non-string items in text
		// form, so 10 becomes "10".
		for (int i = 0; a != null && i < a.length(); i++) {
			c.amounts.add(a.optString(i));
		}
		JSONArray r = json.optJSONArray("cardrules");
		for (int i = 0; r != null && i < r.length(); i++) {
			c.cardRules.add(r.optString(i));
		}
		return c;
	}

	public String getChannelId() { return channelId; }
	/**
	 * Both lists are returned live, not copied.
	 */
	public ArrayList<String> getAmounts() { return amounts; }
	public ArrayList<String> getCardRules() { return cardRules; }
}
