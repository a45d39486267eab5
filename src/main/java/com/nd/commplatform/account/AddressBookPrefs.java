/*
 * Stores three string values in a shared-preferences file named after the current channel id: a
 * contacts MD5, a public key model and an upload time, each said to belong to the last contacts
 * upload. Each getter returns null when its key was never written. Each setter reports success as
 * a boolean.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.content.SharedPreferences;

public class AddressBookPrefs {
	/**
	 * @category 获得联系人的Md5信息
	 */
	public static String getContactsMd5(Context context) {
		// Null is the default, so callers must treat null as "no previous upload recorded".
		String md5 = getPrefs(context).getString("contacts_md5code", null);
		return md5;
	}

	/**
	 * @category 保存联系人的Md5信息
	 */
	public static boolean setContactsMd5(Context context, String md5) {
		// Stays true unless obtaining the editor, putting or committing throws; commit's own
		// boolean result is not checked.
		boolean result = true;
		try {
			SharedPreferences.Editor editor = getPrefsEditor(context);
			editor.putString("contacts_md5code", md5);
			editor.commit();
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @category 获取上次联系人上传时的公钥模
	 */
	public static String getPubKeyModel(Context context) {
		String model = getPrefs(context).getString("pubKeyModel", null);
		return model;
	}

	/**
	 * @category 保存上次联系人上传时的公钥模
	 */
	public static boolean setPubKeyModel(Context context, String pubKeyModel) {
		boolean result = true;
		try {
			SharedPreferences.Editor editor = getPrefsEditor(context);
			editor.putString("pubKeyModel", pubKeyModel);
			editor.commit();
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @category 获取上次联系人上传时的时间
	 */
	public static String getUploadTime(Context context) {
		String model = getPrefs(context).getString("uploadTime", null);
		return model;
	}

	/**
	 * @category 保存上次联系人上传时的时间
	 */
	public static boolean setUploadTime(Context context, String time) {
		boolean result = true;
		try {
			SharedPreferences.Editor editor = getPrefsEditor(context);
			editor.putString("uploadTime", time);
			editor.commit();
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	private static SharedPreferences getPrefs(Context context) {
		// The file name comes from the channel id, so each channel keeps its own values, and
		// AccountService must already know the channel id.
		String name = AccountService.getInstance().getChannelId();
		return context.getSharedPreferences(name, Context.MODE_PRIVATE
				| Context.MODE_APPEND);
	}

	private static SharedPreferences.Editor getPrefsEditor(Context context) {
		return getPrefs(context).edit();
	}
}
