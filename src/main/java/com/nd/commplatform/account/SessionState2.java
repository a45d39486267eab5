/*
 * Every field is a plain, unsynchronized static shared by all code in the process.
 * RequestLoader.result writes the user fields and sets sessionActive, and reset clears them. reset
 * leaves cacheEnabled and exiting as they are, even though they sit among the user fields.
 */
package com.nd.commplatform.account;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;

/**
 * Process-wide state of the SDK: the app id and key, the handshake tickets, the fields of the
 * signed-in user and a few switches.
 */
public class SessionState2 {
	/** The app id (CommPlatformManager.request). */
	public static int appId;
	/** The app key. */
	public static String appKey;

	// handshake (LoginRequest2)
	public static String loginTicket;
	public static String channelId;
	public static String imei;
	public static String appSecret;

	// signed-in user; sessionActive is true while a user session is held
	public static boolean sessionActive;
	public static String sessionTicket;
	public static String userId;
	public static String sessionKey;
	public static String accountName;
	public static String accountPassword;
	public static String deviceId;
	public static String subscriberId;
	public static String avatarUrl;
	public static String accessToken;
	public static String smsServerNumber;
	public static int listenPort;
	public static int loginType;
	public static String balanceText;
	public static String apiVersion;
	public static boolean cacheEnabled;
	public static boolean debugMode;
	public static boolean testMode;
	/**
	 * Left null after reset, so readers have to check for null.
	 */
	public static HashMap extraParams;
	/**
	 * Cleared by RequestLoader.result on every successful login.
	 */
	public static boolean exiting;

	// switches
	public static boolean loggedIn;
	public static boolean offlineMode;
	public static boolean logEnabled;
	public static boolean analyticsEnabled;

	/** Where the SDK keeps its address-book cache. */
	public static String getContactDirectory() {
		// Rebuilt from the external storage root on each call; for example,
		// /sdcard/ndcommplatform/contact when the root is /sdcard. The directory is not created
		// here.
		return Environment.getExternalStorageDirectory().getPath() + File.separator + "ndcommplatform"
				+ File.separator + "contact";
	}

	/** Clears the signed-in user's fields; the app id, key, handshake tickets and switches stay. */
	public static void reset() {
		sessionActive = false;
		sessionTicket = null;
		userId = null;
		sessionKey = null;
		accountName = null;
		accountPassword = null;
		deviceId = null;
		subscriberId = null;
		avatarUrl = null;
		accessToken = null;
		smsServerNumber = null;
		// The int fields go back to 0, their default.
		listenPort = 0;
		loginType = 0;
		balanceText = null;
		apiVersion = null;
		// debugMode and testMode are cleared here along with the user fields, unlike the switches
		// below.
		debugMode = false;
		testMode = false;
		extraParams = null;
	}
}
