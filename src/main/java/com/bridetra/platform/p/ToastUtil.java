/*
 * Reuses one shared Toast, swapping its text, and suppresses a repeat of the same text within its
 * display time.
 */
package com.bridetra.platform.p;

import android.content.Context;
import android.widget.Toast;

/**
 * 
 * 避免同一消息重复触发的问题
 * 
 */
public class ToastUtil {
	private static String lastText = null;
	protected static Toast toast = null;
	/** 上次显示时间 */
	private static long lastShowTime = 0L;
	private static long currentTime = 0L;

	public static void showResource(final Context context, final int txtId, final int showTime) {
		ToastUtil.showWithDuration(context, context.getString(txtId), showTime);
	}

	public static void showText(final Context context, final String text) {
		ToastUtil.showWithDuration(context, text, Toast.LENGTH_LONG);
	}

	public static void showWithDuration(final Context context, final String text,
			final int showTime) {
		if (toast == null) {
			toast = Toast.makeText(context, text, showTime);
			toast.show();
			lastShowTime = System.currentTimeMillis();
		} else {
			currentTime = System.currentTimeMillis();
			if (!text.equals(lastText)) {
				lastText = text;
				toast.setText(text);
				toast.show();
			} else {
				// The same text shows again only when the gap since the last call exceeds 3500 ms
				// for LENGTH_LONG, or 2000 ms otherwise. lastShowTime is reset on every call, even
				// a suppressed one, so repeating the same text every second keeps it hidden.
				if ((currentTime - lastShowTime) > (showTime == Toast.LENGTH_LONG ? 3500L : 2000L)) {
					toast.show();
				}
			}
		}
		lastShowTime = currentTime;
	}
}
