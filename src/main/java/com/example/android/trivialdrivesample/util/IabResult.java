/*
 * Pairs a billing response code with a message. Only code 0 is success, so user cancel and the
 * helper's negative codes all count as failure.
 */
package com.example.android.trivialdrivesample.util;

/** Outcome of a billing call: the billing response code and a message. */
public class IabResult {
	private int mResponse;
	private String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
