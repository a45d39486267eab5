/*
 * Opens the game activity whenever a broadcast arrives, then closes the license-check screen
 * through its static instance.
 */
package com.cyrenor.fet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyrenor.lucku.AndroidThreeKingdomsActivity;

public class FetBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent receivedIntent) {
		Intent intent = new Intent(context, AndroidThreeKingdomsActivity.class);
		// A receiver's context is not an activity, so starting one from it needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		LicenseCheckActivity.instance.finish();
	}

}
