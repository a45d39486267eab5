/*
 * Wraps Android's short toasts for a resource id or a string. It also turns a request result code
 * into a toast: nothing for 0, otherwise the callback's result text or a formatted fallback.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.nd.commplatform.ResultCallback;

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

	/**
	 * A failed request: shows the server's own message (the "Result" text the request left in the
	 * callback), else the failure with its code. Callers hand every result here: success (0) shows nothing.
	 */
	public static void showError(ResultCallback callback, Context context, int code) {
		if (code == 0) {
			return;
		}
		String text = callback == null ? null : callback.getResult();
		if (TextUtils.isEmpty(text)) {
			// Null and empty text both fall back to the failure string, with the nonzero code
			// formatted into it.
			text = context.getString(R.string.nd_request_failed, code);
		}
		showMessage(context, text);
	}
}
