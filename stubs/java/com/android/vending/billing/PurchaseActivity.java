package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the billing app's purchase screen, which answers IabHelper's purchase action. It
 * makes no sale: every purchase answers "not paid" (the user cancelled). Only a test's own call of
 * setPaid hands back purchase data instead, which carries no signature of the billing service.
 */
public class PurchaseActivity extends Activity {
	private static boolean sPaid;

	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent reply = new Intent();
		if (sPaid) {
			reply.putExtra("RESPONSE_CODE", 0);
			reply.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + getIntent().getStringExtra("ITEM_ID")
					+ "\",\"developerPayload\":\"" + getIntent().getStringExtra("DEVELOPER_PAYLOAD") + "\"}");
			reply.putExtra("INAPP_DATA_SIGNATURE", "");
		} else {
			reply.putExtra("RESPONSE_CODE", 1);
		}
		setResult(RESULT_OK, reply);
		finish();
	}
}
