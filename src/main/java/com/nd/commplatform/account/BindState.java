/*
 * Keeps an account's bind state in static fields and mirrors it to a JSON file on external storage
 * named from the channel id. loadBindState must run first to fill the fields from disk.
 * saveBindState, resetBindState and writeBindState update the fields and rewrite the file.
 * shouldPromptBind reads only the in-memory fields to decide whether to ask the user to bind
 * again.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BindState {
	// 默认是未绑定状态
	private static boolean hasBind = false;

	/**
	 * Number of times the user declined binding; 0 or -1 means none recorded.
	 */
	private static int cancelBindNum;

	/**
	 * Epoch millis of the last decline; 0 or -1 means none recorded.
	 */
	private static long cancelBindTime;

	private static String bindFileName;

	/**
	 * Returns defValue when the key is missing, since JSONObject.getString throws in that case.
	 */
	private static String getStringOrDefault(JSONObject jsonObject, String key,
			String defValue) {
		String value = null;
		try {
			value = jsonObject.getString(key);
		} catch (JSONException e) {
			value = defValue;
		}

		return value;
	}

	/**
	 * A missing, blank or non-JSON file resets all three fields to false/0/0, and shouldPromptBind
	 * then returns true.
	 */
	public static void loadBindState(Context context) {
		String bindDir = Environment.getExternalStorageDirectory().getPath();
		if (bindDir == null || bindDir.equals("")) {
			bindDir = "/sdcard";
		}
		bindDir += "/ndcommplatform/bind/";
		String jsonString = DateUtils.readFileAsString(bindDir
				+ getBindFileName(context));
		try {
			if (jsonString == null || jsonString.trim().equals("".trim())) {
				clearBindState();
			} else {
				JSONObject jsonObject = new JSONObject(jsonString);
				hasBind = Boolean.valueOf(getStringOrDefault(jsonObject,
						"hasBind", "false"));
				Log.d("bind is ", String.valueOf(hasBind));
				cancelBindNum = Integer.parseInt(getStringOrDefault(jsonObject,
						"cancelBindNum", "-1"));
				cancelBindTime = Long.parseLong(getStringOrDefault(jsonObject,
						"cancelBindTime", "-1"));
			}
		} catch (JSONException e) {
			clearBindState();
		}
	}

	// 保存用户选择绑定的状态，未绑定时写入的取消绑定次数+1
	public static void saveBindState(Context context, boolean bind) {
		hasBind = bind;
		cancelBindTime = System.currentTimeMillis();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("hasBind", bind);
			if (bind == false) {
				cancelBindNum = cancelBindNum + 1;
				jsonObject.put("cancelBindNum", cancelBindNum);
				jsonObject.put("cancelBindTime", cancelBindTime);
			}

			String bindDir = Environment.getExternalStorageDirectory()
					.getPath();
			if (bindDir == null || bindDir.equals("")) {
				bindDir = "/sdcard";
			}
			File folder = new File(bindDir + "/ndcommplatform/bind");
			if (!folder.exists()) {
				folder.mkdirs();
			}
			DateUtils.writeJsonFile(bindDir + "/ndcommplatform/bind/"
					+ getBindFileName(context), jsonObject);
		} catch (JSONException e) {
		}
	}

	// 是否已经绑定
	public static boolean hasBound() {
		return hasBind;
	}

	// 用户取消绑定，重置取消次数与时间并保存
	public static void resetBindState(Context context) {
		hasBind = false;
		cancelBindNum = 1;
		cancelBindTime = System.currentTimeMillis();
		writeBindState(context, false);
	}

	// 修改用户是否绑定的状态
	public static void writeBindState(Context context, boolean bind) {
		hasBind = bind;

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("hasBind", bind);
			jsonObject.put("cancelBindNum", cancelBindNum);
			jsonObject.put("cancelBindTime", cancelBindTime);

			String bindDir = Environment.getExternalStorageDirectory()
					.getPath();
			if (bindDir == null || bindDir.equals("")) {
				bindDir = "/sdcard";
			}
			File folder = new File(bindDir + "/ndcommplatform/bind");
			if (!folder.exists()) {
				folder.mkdirs();
			}
			DateUtils.writeJsonFile(bindDir + "/ndcommplatform/bind/"
					+ getBindFileName(context), jsonObject);
		} catch (JSONException e) {
		}
	}

	/**
	 * If bound, never prompts; if no decline is recorded, prompts at once. Otherwise it counts
	 * whole days since the last decline, e.g. count 2 and 6 days elapsed gives 6 >= 5, so it
	 * prompts. A count of 5 or more is not in the map, so it prompts only through the >= 4 and
	 * 30-day branch.
	 */
	public static boolean shouldPromptBind() {
		boolean result = false;
		if (hasBind) {
			result = false;
		} else if (cancelBindTime == 0 || cancelBindTime == -1
				|| cancelBindNum == 0 || cancelBindNum == -1) {
			result = true;
		} else {
			long cancelDays = (System.currentTimeMillis() - cancelBindTime)
					/ (1000 * 60 * 60 * 24);
			if (cancelBindNum >= 4 && cancelDays >= 30) {
				result = true;
			} else {
				// 提示规则：
				// 第一次取消绑定3天后，第二次取消绑定5天后，第三次10天后，第四次30天后。
				Object dayInterval = getCancelIntervalMap().get(cancelBindNum);
				if (dayInterval != null && cancelDays >= (Integer) dayInterval) {
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * The name is the channel id, an underscore, the hex digest of the channel id, and ".txt"; it
	 * also caches the name in bindFileName.
	 */
	private static String getBindFileName(Context context) {
		String channelId = AccountService.getInstance().getChannelId();
		String appName = channelId;
		String keyName = DigestUtil.digestHex(appName.getBytes());
		bindFileName = appName + "_" + keyName + ".txt";
		return bindFileName;
	}

	private static void clearBindState() {
		hasBind = false;
		cancelBindNum = 0;
		cancelBindTime = 0;
	}

	/**
	 * A new map is built on every call: decline count maps to the number of days to wait.
	 */
	private static HashMap getCancelIntervalMap() {
		HashMap result = new HashMap();
		result.put(1, 3);
		result.put(2, 5);
		result.put(3, 10);
		result.put(4, 30);

		return result;
	}
}
