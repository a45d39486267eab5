/*
 * Builds paths under a root directory on external storage and reads a stored device identifier.
 * getUDID prefers the value in the default SharedPreferences and falls back to a .udid file in the
 * CONFIG content directory. A line in that file may carry a tab-separated checksum that must equal
 * MD5.get of the IMEI before its identifier is accepted.
 */
package com.brarofen.wandoujiapaymentplugin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class UDIDUtil {
	/**
	 * 豌豆荚目录枚举
	 */
	public enum ContentDir {
		/**
		 * Order must match CONTENT_DIRS, which getExternalContentDirectory indexes by ordinal; for
		 * example CONFIG maps to .config.
		 */
		APP, MUSIC, VIDEO, IMAGE, BOOK, BACKUP, DIAGNOSIS, EXPORT, CONFIG, MD5, DATA, CLIENT, CAPTURE, PHOTOSYNC
	}

	public static final String ROOT_DIR = "wandoujia";
	/** UDID文件 **/
	private static final String UDID_FILE_NAME = ".udid";
	/** UDID Key **/
	private static final String UDID_KEY = "udid";
	/** 豌豆荚目录 **/
	private static final String[] CONTENT_DIRS = { "app", "music", "video",
			"image", "book", "backup", "diagnosis", "export", ".config", ".md5",
			"data", ".client", "capture", "wandoujia photos" };

	/**
	 * 获取各个独立目录位置
	 * 
	 * @param directory
	 *            目录类型
	 */
	public static String getExternalContentDirectory(ContentDir directory) {
		// Returns the root path plus the named subdirectory with a trailing slash, creating it
		// when missing; null if storage is unmounted or mkdirs fails.
		String path = getRootDirectory();
		if (!TextUtils.isEmpty(path)) {
			path += (CONTENT_DIRS[directory.ordinal()] + "/");
			File file = new File(path);
			if (!file.exists()) {
				// 如果该目录不存在，则创建目录
				if (!file.mkdirs()) {
					path = null;
				}
			}
			return path;
		}
		return null;
	}

	public static String getImei(Context context) {
		String imei = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		return imei;
	}

	/**
	 * wandoujia根目录
	 */
	public static String getRootDirectory() {
		String path = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The path ends in a slash so callers can append names directly.
			path = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/" + ROOT_DIR + "/";
			File file = new File(path);
			if (file.exists() || file.mkdirs()) {
				return path;
			}
		}
		return null;
	}

	/**
	 * 获取UDID
	 */
	public static String getUDID(Context context) {
		// 从SharedPreference中读取udid
		String udid = loadUDIDFromSP(context);
		// An empty preference value, which is also the default when none is stored, triggers the
		// file lookup; the result is empty when both sources fail.
		if (TextUtils.isEmpty(udid)) {
			// 从文件系统中读取
			udid = loadUDIDFromFS(context);
		}
		return udid;
	}

	/**
	 * 获取UDID文件路径
	 */
	private static String getUDIDFilePath(Context context) {
		// Returns an empty string rather than null when storage or the directory is unavailable,
		// and loadUDIDFromFS checks for that.
		String path = "";
		if (isSDCardMounted()) {
			path = getExternalContentDirectory(ContentDir.CONFIG);
			if (!TextUtils.isEmpty(path)) {
				path += UDID_FILE_NAME;
				return path;
			}
		}
		return "";
	}

	/**
	 * 是否挂载成功
	 */
	public static boolean isSDCardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 从文件系统中读取UDID
	 */
	private static String loadUDIDFromFS(Context context) {
		String udid = "";
		String fileName = getUDIDFilePath(context);
		File file = new File(fileName);
		if (!TextUtils.isEmpty(fileName) && file.exists()) {
			try {
				BufferedReader br = new BufferedReader(
						new FileReader(fileName));
				String line = br.readLine();
				br.close();
				if (!TextUtils.isEmpty(line)) {
					// 读出来的是UDID\t校验码，或者是老版本只有UDID
					String[] strings = line.split("\t", -1);
					if (strings.length >= 2) {
						String imei = getImei(context);
						if (!TextUtils.isEmpty(imei)) {
							if (strings[1].equals(MD5.get(imei))
									&& !TextUtils.isEmpty(strings[0])) {
								udid = strings[0];
							}
						} else {
							if (TextUtils.isEmpty(strings[1])
									&& !TextUtils.isEmpty(strings[0])) {
								udid = strings[0];
							}
						}
					} else {
						// A line without a tab is taken whole as the identifier.
						udid = line;
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return udid;

	}

	/**
	 * 从SharedPreference中读取udid
	 */
	private static String loadUDIDFromSP(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String udid = sp.getString(UDID_KEY, "");
		return udid;
	}

}
