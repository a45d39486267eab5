/*
 * Sends an empty parameter set under the command chosen at construction. It overrides result and
 * failure so that the callback always gets a KeyValuePair: the reply fields named keyField and
 * valueField on success, an empty pair otherwise.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

/**
 * Asks for the signed-in account's details (command 64) or for a code sent to its bound phone
 * (command 65); the callback gets two fields of the reply as a KeyValuePair, an empty one on a
 * failure.
 */
public class AccountInfoRequest extends CodeOnlyRequest {
	private final String keyField;
	private final String valueField;

	public AccountInfoRequest(int command, String keyField, String valueField) {
		super(command);
		this.keyField = keyField;
		this.valueField = valueField;
	}

	public int start(Context context, ResultCallback callback) {
		// No parameters are sent, so the command alone selects what the server returns.
		return start(new RequestParams(), context, callback);
	}

	@Override
	protected Object result(ResponseParser reply) {
		KeyValuePair pair = new KeyValuePair();
		// Called by the base class with the parsed reply; only these two fields are kept.
		pair.setKey(reply.getField(keyField));
		pair.setValue(reply.getField(valueField));
		return pair;
	}

	@Override
	protected Object failure() {
		return new KeyValuePair();
	}
}
