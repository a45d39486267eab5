package com.apk.callback;

import org.json.JSONObject;

import java.util.EventObject;

/** Stand-in for the Pomelo client's push event (not served): the client it came from and the message. */
public class DataEvent extends EventObject {
	private final JSONObject mMessage;

	public DataEvent(PomeloClient source, JSONObject message) {
		super(source);
		mMessage = message;
	}

	public JSONObject getMessage() {
		return mMessage;
	}
}
