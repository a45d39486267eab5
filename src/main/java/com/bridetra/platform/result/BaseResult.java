/*
 * HttpClient calls parse once per reply; every subclass shown calls super.parse first, so the
 * error fields are read.
 */
package com.bridetra.platform.result;

import org.json.JSONObject;

/**
 * A reply of the account server: a JSON object whose errcode is 0 on success, else the error code
 * the screens switch on, with errmsg. Subclasses read their own fields in parse.
 */
public class BaseResult {
	protected int errorCode;
	protected String errorMessage;

	public void parse(JSONObject json) {
		// A missing errcode reads as 0, which HttpClient treats as success.
		errorCode = json.optInt("errcode");
		errorMessage = json.optString("errmsg");
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
