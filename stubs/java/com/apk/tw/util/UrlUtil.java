package com.apk.tw.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Stand-in for the apk.tw SDK's URL builder (not served): the addresses of the apk.tw-like
 * server's login page, purchase page and login record. The server's address is the system
 * property "apk.tw.server" (default http://localhost:8095/apktw).
 */
public class UrlUtil {
	public static final String SERVER_PROPERTY = "apk.tw.server";

	public static String getApkUserLoginUrl(String serverId, String deviceId) {
		return url("login", "serverId", serverId, "deviceId", deviceId);
	}

	public static String getApkUserPurchaseUrl(String serialNo, String serverId, String userId, String goodsId,
			String deviceId) {
		return url("purchase", "serialNo", serialNo, "serverId", serverId, "userId", userId, "goodsId", goodsId,
				"deviceId", deviceId);
	}

	public static String getApkUserLoginRecordUrl(String serverId, String userId, String userName, String deviceId) {
		return url("loginrecord", "serverId", serverId, "userId", userId, "userName", userName, "deviceId", deviceId);
	}

	private static String url(String page, String... namesAndValues) {
		StringBuilder url = new StringBuilder(System.getProperty(SERVER_PROPERTY, "http://localhost:8095/apktw"))
				.append('/').append(page);
		try {
			for (int i = 0; i < namesAndValues.length; i += 2)
				url.append(i == 0 ? '?' : '&').append(namesAndValues[i]).append('=')
						.append(URLEncoder.encode(String.valueOf(namesAndValues[i + 1]), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return url.toString();
	}
}
