package com.nd.commplatform.account;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the user.
 */
public class ToastUtil {

	public static void showMessage(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showMessage(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
