package com.net.http.response;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the outside HTTP library's response handler (com.net.http, not served): holds the
 * body of one reply, read as a JSON object when it parses as one, else as text.
 */
public class ResponseHandler {
	private String mData;
	private JSONObject mJson;

	public ResponseHandler() {
	}

	/** Called by HttpRequest with the whole body of the reply. */
	public void handleResponse(byte[] body) {
		mData = new String(body, StandardCharsets.UTF_8);
		try {
			mJson = new JSONObject(mData);
		} catch (JSONException e) {
			mJson = null;
		}
	}

	public boolean isJson() {
		return mJson != null;
	}

	public JSONObject getJson() {
		return mJson;
	}

	public String getData() {
		return mData;
	}
}
