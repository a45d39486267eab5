/*
 * Carries the parsed reply of the pay channel query: BaseResult.parse reads the error fields
 * first, then the balance, coin fields, default channel, notice and channel array, with each array
 * entry turned into a PayChannel.
 */
package com.bridetra.platform.entity;

import com.bridetra.platform.result.BaseResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to the pay channel query: the user's kubi balance, the game coin's name and exchange
 * ratio, the channel to offer first ("" none), a notice and the channels.
 */
public class ChannelDetailResult extends BaseResult {
	private String balance;
	private String coinName;
	private String exchangeRatio;
	private String defaultChannel;
	private String notice;
	private List<PayChannel> channels = new ArrayList<PayChannel>();

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		// A reply with no balance shows as "0".
		balance = json.optString("balance", "0");
		coinName = json.optString("coinname");
		exchangeRatio = json.optString("exchangeratio");
		defaultChannel = json.optString("defaultchannel");
		notice = json.optString("notice");
		JSONArray a = json.optJSONArray("channels");
		// A missing channels array leaves the list empty, and entries keep the server's order.
		for (int i = 0; a != null && i < a.length(); i++) {
			channels.add(PayChannel.fromJson(a.optJSONObject(i)));
		}
	}

	public String getBalance() { return balance; }
	public String getCoinName() { return coinName; }
	public String getExchangeRatio() { return exchangeRatio; }
	public String getDefaultChannel() { return defaultChannel; }
	public String getNotice() { return notice; }
	/**
	 * The live list is returned, so changes the caller makes show in this result.
	 */
	public List<PayChannel> getChannels() { return channels; }
}
