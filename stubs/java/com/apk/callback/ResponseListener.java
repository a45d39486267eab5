package com.apk.callback;

import org.json.JSONObject;

/** Stand-in for the Pomelo client's response listener (not served): gets the server's replies. */
public interface ResponseListener {
	void responseData(JSONObject response);
}
