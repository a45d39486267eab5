package com.nd.commplatform.account;

/**
 * Process-wide state of the SDK: the app id and key, the handshake tickets, and the fields of the
 * signed-in user.
 */
public class SessionState2 {
	/** The app id (CommPlatformManager.request). */
	public static int screenWidth;
	/** The app key. */
	public static String nickName;

	// handshake (LoginRequest2)
	public static String loginTicket;
	public static String channelId;
	public static String imei;
	public static String appSecret;

	// signed-in user; sessionExpired is true while a user session is held
	public static boolean sessionExpired;
	public static String sessionTicket;
	public static String userId;
	public static String sessionKey;
	public static String accountName;
	public static String accountPassword;
	public static String deviceId;
	public static String subscriberId;
	public static String avatarUrl;
	public static int listenPort;
	public static boolean exiting;

	public static boolean logEnabled;

	/** Clears the signed-in user's fields; the app id, key and handshake tickets stay. */
	public static void reset() {
		sessionExpired = false;
		userId = null;
		sessionKey = null;
		accountName = null;
		accountPassword = null;
		deviceId = null;
		subscriberId = null;
		avatarUrl = null;
		listenPort = 0;
	}
}
