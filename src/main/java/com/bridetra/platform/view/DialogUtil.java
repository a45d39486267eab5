/*
 * All three methods end in one toast of title and message joined with no separator. It is shown
 * through the application context, so it can outlive the activity that is closing. No dialog
 * window is made.
 */
package com.bridetra.platform.view;

import android.app.Activity;

import com.bridetra.platform.p.ToastUtil;

/**
 * The welcome shown after a login or register: a toast of the name and the greeting, as the
 * screen that shows it is closing.
 */
public class DialogUtil {
	public static void showDialog(Activity activity, String title, String message) {
		// The application context is used here, not the activity, so the toast does not depend on
		// that activity staying alive.
		ToastUtil.showText(activity.getApplicationContext(), title + message);
	}

	public static void show(Activity activity, String title, String message) {
		showDialog(activity, title, message);
	}

	public static void showWelcome(Activity activity, String title, String message) {
		showDialog(activity, title, message);
	}
}
