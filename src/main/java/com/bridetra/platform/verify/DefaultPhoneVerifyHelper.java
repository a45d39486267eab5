/*
 * Implements PhoneVerifyHelper by querying the SMS inbox provider on each refresh. The match is
 * cached in verifyCode until the next refresh, so getVerifyCode returns only what the last refresh
 * found.
 */
package com.bridetra.platform.verify;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the newest SMS of the inbox and takes its first run of 4 to 6 digits as the code. Finds
 * nothing without the READ_SMS permission.
 */
public class DefaultPhoneVerifyHelper implements PhoneVerifyHelper {
	private final Activity activity;
	private String verifyCode;

	public DefaultPhoneVerifyHelper(Activity activity) {
		this.activity = activity;
	}

	public void refresh() {
		// Cleared first, so a failed or empty query leaves null rather than an older code.
		verifyCode = null;
		Cursor cursor = null;
		try {
			// Only the body column is fetched, newest first, so moveToFirst lands on the latest
			// message.
			cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[] { "body" }, null, null, "date desc");
			if (cursor != null && cursor.moveToFirst()) {
				// The lookarounds stop the match from being part of a longer number: in "ref
				// 1234567, code 4821" the 7-digit run yields no match and 4821 is found.
				Matcher m = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)").matcher(cursor.getString(0));
				if (m.find()) {
					verifyCode = m.group();
				}
			}
		} catch (RuntimeException e) {
		} finally {
			// The cursor is closed on every path, including after a swallowed provider error.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public String getVerifyCode() {
		return verifyCode;
	}
}
