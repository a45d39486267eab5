/*
 * Reads and writes per-name boolean "concerned" flags in the fixed shared-preferences file
 * "nd_concernedMicblog". An unknown name reads as false. The setter returns false only when the
 * edit throws, not when commit reports failure.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {
	/**
	 * @category 是否已经关注
	 */
	public static boolean getConcerned(Context context, String name) {
		boolean concerned = false;
		concerned = getPrefs(context).getBoolean(name, concerned);
		return concerned;
	}

	/**
	 * @category 设置关注状态标识
	 */
	public static boolean setConcerned(Context context, String name,
			boolean foll) {
		boolean result = true;
		try {
			SharedPreferences.Editor editor = getEditor(context);
			editor.putBoolean(name, foll);
			editor.commit();
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	private static SharedPreferences.Editor getEditor(Context context) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		return editor;
	}

	private static SharedPreferences getPrefs(Context context) {
		String name = "nd_concernedMicblog";
		SharedPreferences prefs = context.getSharedPreferences(name,
				Context.MODE_PRIVATE | Context.MODE_APPEND);
		return prefs;
	}
}
