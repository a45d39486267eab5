/*
 * Reads carrier, SIM, device and package details through the application context held by the
 * AppContext singleton. getOperatorType, getImei and isSimReady share one TelephonyManager,
 * fetched by whichever of them runs first and kept in a static field. Failed lookups fall back to
 * fixed strings: "0" for the operator type, "-100" for meta-data and "" for the IMEI and version.
 * The unique id is "" when no context is set.
 */
package com.bridetra.platform.p;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.bridetra.platform.AppContext;

/**
 * 获取SIM卡相关信息
 */
public final class SimInfo {

	private static TelephonyManager telephonyManager = null;

	/**
	 * 返回运营商服务商类型 1移动，2联通，3电信，其他为0
	 */
	public static String getOperatorType() {
		Context context = AppContext.getInstance().getContext();
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		String imsi = telephonyManager.getSubscriberId();
		System.out.println(imsi);
		if (imsi != null) {
			// The checks compare the IMSI's leading country and network code digits. 46000 and
			// 46002 both map to 1, and a null IMSI, as with no SIM, gives 0.
			if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
				return "1";
			} else if (imsi.startsWith("46001")) {
				return "2";
			} else if (imsi.startsWith("46003")) {
				return "3";
			} else {
				return "0";
			}
		} else {
			return "0";
		}
	}

	public static String getMetaData(String key) {
		try {
			final Context context = AppContext.getInstance().getContext();
			final PackageManager pm = context.getPackageManager();
			final ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// A manifest without any meta-data leaves metaData null. The resulting exception is
			// caught like a missing package, and both cases end at -100.
			final Object value = ai.metaData.get(key);
			if (value != null) {
				return value.toString();
			}
		} catch (final Exception e) {

		}
		return "-100";
	}

	/**
	 * ACTION_CALL dials at once without asking the user, and the caller needs the CALL_PHONE
	 * permission. Without it the dialer opens with the number.
	 */
	public static void callPhone(Context context, String phone) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.CALL");
		intent.setData(Uri.parse("tel:" + phone));
		try {
			context.startActivity(intent);
		} catch (SecurityException e) {
			context.startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
		}
	}

	public static String getImei() {
		Context context = AppContext.getInstance().getContext();
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		String imei = telephonyManager.getDeviceId();
		if (imei != null && imei.length() > 0) {
		} else {
			imei = "";
		}
		return imei;
	}

	public static String getAppVersion() {
		String versionName = "";
		try {
			PackageManager packageManager = AppContext.getInstance().getContext()
					.getPackageManager();
			// 获取当前应用的包信息，从中读取版本名
			PackageInfo packInfo = packageManager.getPackageInfo(AppContext.getInstance()
					.getContext().getPackageName(), 0);
			// versionName can be null when the manifest declares none, and that null is returned
			// as is.
			versionName = packInfo.versionName;
		} catch (Exception e) {
		}
		return versionName;
	}

	public static String getDeviceUniqueId() {
		final Context context = AppContext.getInstance().getContext();
		// Without an application context the empty string is returned instead of a hash.
		return (context != null) ? DeviceIdentifier.getUniqueId(context) : "";
	}

	public static boolean isSimReady() {

		Context context = AppContext.getInstance().getContext();

		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
	}
}
