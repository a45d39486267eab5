/*
 * Reads the six settings named in KEYS into values, index for index, and save writes each one back
 * under its key.
 */
package com.bridetra.platform.result;

import com.bridetra.platform.p.PreferenceStore;

import org.json.JSONObject;

/**
 * Reply to the SDK's start-up request: the SMS gateway settings of the one-key register, the
 * strategy ("0": by the SIM's operator), the gateway numbers of each operator and of all, and the
 * format of the register text.
 */
public class InitResult extends BaseResult {
	private static final String[] KEYS = { "strategy", "cmcc", "cucc", "ctcc", "all", "format" };
	private final String[] values = new String[KEYS.length];

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		for (int i = 0; i < KEYS.length; i++) {
			values[i] = json.optString(KEYS[i]);
		}
	}

	/** Keeps the settings where LoginActivity reads them. */
	public void save(PreferenceStore store) {
		// Call after parse. Every key is written, so a setting missing from the reply replaces the
		// stored one with optString's default.
		for (int i = 0; i < KEYS.length; i++) {
			store.putString(KEYS[i], values[i]);
		}
	}
}
