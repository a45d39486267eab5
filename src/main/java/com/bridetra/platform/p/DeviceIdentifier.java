package com.bridetra.platform.p;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class DeviceIdentifier {

	/**
	 * Computed once per process. Later calls return it without reading preferences again.
	 */
	private static String cachedId = null;

	/**
	 * Returns an uppercase 32-character MD5 hex of "com.bridetra" plus the stored IMEI and Android
	 * ID. Both ids are saved in bids on first read, so later changes on the device do not alter
	 * the result.
	 */
	public static String getUniqueId(final Context context) {
		if (cachedId == null) {
			final int savedKeyMode = Context.MODE_PRIVATE;
			final SharedPreferences sp = context.getSharedPreferences("bids", savedKeyMode);
			String _i = sp.getString("i", null);
			// An unavailable IMEI is saved as an empty string, so the lookup is not repeated.
			if (_i == null) {
				_i = readImei(context);
				final SharedPreferences.Editor editor = sp.edit();
				editor.putString("i", _i);
				editor.commit();
			}
			String _a = sp.getString("a", null);
			if (_a == null) {
				_a = readAndroidId(context);
				final SharedPreferences.Editor editor = sp.edit();
				editor.putString("a", _a);
				editor.commit();
			}
			final StringBuilder sb = new StringBuilder("com.bridetra");
			sb.append(_i).append(_a);
			cachedId = Md5Util.md5(sb.toString().getBytes(), true);
		}
		return cachedId;
	}

	private static String readImei(final Context context) {
		// Never returns null: a missing telephony service or a missing id gives an empty string.
		String imei = "";
		final TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			imei = tm.getDeviceId();
			if (TextUtils.isEmpty(imei)) {
				imei = "";
			}
		}
		return imei;
	}

	private static String readAndroidId(final Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// A missing Android ID becomes an empty string, never null.
		if (TextUtils.isEmpty(androidId)) {
			androidId = "";
		}
		return androidId;
	}
}
