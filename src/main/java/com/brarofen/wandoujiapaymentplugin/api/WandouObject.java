/*
 * Wraps a JSON string from the payment service and reads string values from it, keeping the raw
 * text even if it fails to parse.
 */
package com.brarofen.wandoujiapaymentplugin.api;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class WandouObject {

	private final String mJsonString;
	/**
	 * Null when the string is empty or invalid, so get returns null.
	 */
	private JSONObject mJsonObject;

	public WandouObject(String jsonString) {
		mJsonString = jsonString;
		if (!TextUtils.isEmpty(mJsonString)) {
			try {
				mJsonObject = new JSONObject(jsonString);
			} catch (JSONException e) {
				Log.e(this.getClass().getSimpleName(), "json parse error:"
						+ mJsonString);
				e.printStackTrace();
			}
		}
	}

	public String get(String key) {
		return mJsonObject != null ? mJsonObject.optString(key) : null;
	}

	public String toJsonString() {
		return mJsonString;
	}

}
