/*
 * Reads the error code through BaseResult, then the sessionid; HttpClient builds this result for
 * request code KUBI_TO_GAME_MONEY.
 */
package com.bridetra.platform.entity;

import com.bridetra.platform.result.BaseResult;

import org.json.JSONObject;

/**
 * Reply to a kubi pay or exchange: the session the user goes on with.
 */
public class ExchangeResult extends BaseResult {
	private String sessionId;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		sessionId = json.optString("sessionid");
	}

	public String getSessionId() { return sessionId; }
}
