/*
 * Builds usage-event records for the plugin and sends them in the background. init saves the app
 * key through LocalStorageHelper and keeps the application context, and the one-argument send
 * overloads reuse that context, so init has to run before them. send adds device ids, versions and
 * the stored app key to the caller's map, then passes it to HttpUtil.get on a new thread.
 * getAndroidId, getIdFile, readFile and saveFile keep a fallback id in a file for when the system
 * id is empty.
 */
package com.brarofen.wandoujiapaymentplugin.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class LogInfo {

	public static final String URL = "http://developer.example/sdk/log";

	public static final String ANDROID_ID_FILENAME = "wdjpaysdk.id";

	public final static String version = "2.3.6";
	/**
	 * Filled by the first send and then reused for the life of the process; the same holds for
	 * android_id below.
	 */
	private static String udid = null;
	private static String android_id = null;
	/**
	 * Set by init and null until then; the one-argument send overloads pass it on as it is.
	 */
	private static Context appContext = null;
	private static String appkey = null;

	/**
	 * Set from outside this class; each send adds these two versions under their keys only when
	 * they are non-null.
	 */
	public static String assets_p3_version = null;
	public static String cdn_p3_version = null;

	public final static String INSTALLED_P3_VERSION = "installed_p3_version";
	public final static String APPKEY = "appkey";
	public final static String EVENT = "event";
	public final static String ASSETS_P3_VERSION = "assets_p3_version";
	public final static String CDN_P3_VERSION = "cdn_p3_version";

	/**
	 * The prefix shows where the id came from. When the system ANDROID_ID is non-empty, the result
	 * is "T" plus its MD5 hex. Otherwise it is the first line of the id file. If that read gives
	 * null, the result is "F" plus the MD5 of the current time and a random long, and that value
	 * is written to the file.
	 */
	public static String getAndroidId(Context ctx) {
		String sID = null;
		String id = Settings.Secure.getString(ctx.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		if (!TextUtils.isEmpty(id)) {
			sID = "T" + MD5.get(id);
		} else {
			// readFile returns null for a missing file, because its IOException is caught, and
			// also for an empty file, so either case leads to a new id.
			sID = readFile(getIdFile(ctx));
			if (sID == null) {
				sID = "F"
						+ MD5.get(System.currentTimeMillis() + ":"
								+ new Random().nextLong());
				// A failed write is only logged, so a later process may generate a different id.
				saveFile(getIdFile(ctx), sID);
			}
		}
		return sID;
	}

	// Prefers the external storage root, falls back to the app's external files dir
	public static File getIdFile(Context ctx) {
		File deviceFile = new File(Environment.getExternalStorageDirectory()
				+ "/");
		// Only the storage root is tested here; the id file itself may not exist yet, and readFile
		// handles that case.
		if (deviceFile.exists()) {
			deviceFile = new File(Environment.getExternalStorageDirectory()
					+ "/" + ANDROID_ID_FILENAME);
		} else {
			deviceFile = new File(ctx.getExternalFilesDir(null),
					ANDROID_ID_FILENAME);
		}
		return deviceFile;
	}

	public static String getUdid(Context ctx) {
		return UDIDUtil.getUDID(ctx);
	}

	public static void init(Context context, String appkey_) {
		LocalStorageHelper.putString(context, APPKEY, appkey_);
		appContext = context.getApplicationContext();
		appkey = appkey_;
	}

	/**
	 * The first exception, for example a denied phone permission, stops the filling, and the
	 * partly filled object is still returned.
	 */
	public static JSONObject phoneInfo(Context context) {
		final TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		JSONObject json = new JSONObject();
		try {

			json.put("DeviceId(IMEI)", tm.getDeviceId());
			json.put("DeviceSoftwareVersion ", tm.getDeviceSoftwareVersion());
			json.put("Line1Number ", tm.getLine1Number());
			json.put("NetworkCountryIso ", tm.getNetworkCountryIso());
			json.put("NetworkOperator ", tm.getNetworkOperator());
			json.put("NetworkOperatorName ", tm.getNetworkOperatorName());
			json.put("NetworkType ", tm.getNetworkType());
			json.put("PhoneType ", tm.getPhoneType());
			json.put("SimCountryIso ", tm.getSimCountryIso());
			json.put("SimOperator ", tm.getSimOperator());
			json.put("SimOperatorName ", tm.getSimOperatorName());
			json.put("SimSerialNumber ", tm.getSimSerialNumber());
			json.put("SimState ", tm.getSimState());
			json.put("SubscriberId(IMSI) ", tm.getSubscriberId());
			json.put("VoiceMailNumber ", tm.getVoiceMailNumber());

			json.put("vid", Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID));

			json.put("udid", UDIDUtil.getUDID(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static String readFile(File file) {
		BufferedReader reader = null;
		String text = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			text = reader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return text;
	}

	public static void saveFile(File file, String content) {
		try {
			FileOutputStream fos = new FileOutputStream(file);
			OutputStreamWriter writer = new OutputStreamWriter(fos);
			writer.write(content);
			writer.close();
		} catch (IOException e) {
			Log.w("ExternalStorage", "Error writing " + file, e);
		}
	}

	/**
	 * The caller's map is changed in place, since info is the same reference. The entries below
	 * overwrite any the caller put under the same keys. Any exception before the thread starts is
	 * logged and the event is dropped.
	 */
	public static void send(final Context context, Map map) {
		try {
			if (udid == null) {
				udid = getUdid(context);
			}

			if (android_id == null) {
				android_id = getAndroidId(context);
			}

			final Map info = map;

			if (assets_p3_version != null) {
				info.put(ASSETS_P3_VERSION, assets_p3_version);
			}

			if (cdn_p3_version != null) {
				info.put(CDN_P3_VERSION, cdn_p3_version);
			}

			info.put("udid", udid);
			info.put("android_id", android_id);
			info.put("plugin_version", version);
			info.put(APPKEY, LocalStorageHelper.getString(context, APPKEY));

			try {
				// getPackageInfo throws when the package is not installed, and the catch then
				// records "NotFoundP3" instead of a version.
				PackageInfo packageInfo = context.getPackageManager()
						.getPackageInfo("com.brarofen.phoenix2",
								PackageManager.GET_META_DATA);

				if (packageInfo != null) {
					String p3Version = packageInfo.versionName;
					info.put(INSTALLED_P3_VERSION, p3Version);
				}
			} catch(Exception e) {
				info.put(INSTALLED_P3_VERSION, "NotFoundP3");
			}


			// The request runs off the caller's thread and its failures are ignored, so send
			// returns at once and never reports whether delivery worked.
			Thread sendThread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						HttpUtil.get(URL, info, null);
					} catch (Exception e) {
					}
				}
			});
			sendThread.start();
		} catch(Exception e) {
			Log.e("LogInfo", e + "," + e.getCause());
		}
	}

	public static final String EVENT_INIT = "plugin.init";
	public static final String EVENT_UPDATE = "plugin.update";
	public static final String EVENT_UPDATED_ALREADY_P3 = "plugin.updated.already.p3";
	public static final String EVENT_DOWNLOAD_FAILED = "plugin.failed.download.p3";
	public static final String EVENT_UPDATE_DONOTHING = "plugin.update.donothing";
	public static final String EVENT_START_DOWNLOAD_P3 = "plugin.start.download.p3";
	public static final String EVENT_DONE_DOWNLOAD_P3 = "plugin.done.download.p3";
	public static final String EVENT_START_INSTALL_P3 = "plugin.start.install.p3";
	public static final String EVENT_DONE_INSTALL_P3 = "plugin.done.install.p3";
	public static final String EVENT_START_INSTALL_ASSETS = "plugin.start.install.assets";
	public static final String EVENT_DONE_INSTALL_ASSETS = "plugin.done.install.assets";

	/**
	 * Wraps the event name in a new map under EVENT and sends it with the context saved by init.
	 */
	public static void send(String eventName) {
		Map map = new HashMap();
		map.put(EVENT, eventName);
		send(appContext, map);
	}

	public static void send(Map map) {
		send(appContext, map);
	}

	
}
