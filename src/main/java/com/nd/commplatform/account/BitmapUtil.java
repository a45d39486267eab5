/*
 * Static helpers for the request code: a fixed 3DES key with encrypt and decrypt through
 * TripleDesCipher, a lazily made RSA public key, and the client id kept in the nd_client
 * preferences. It also reads build, device and SIM identifiers and locates the SDK's external
 * folder. decode, decodeString and convertAddress return their argument unchanged. The only state
 * is the preferences, the cached key and the Random.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.util.Random;

/**
 * Device and key helpers of the SDK. The names the code hides as hex strings are not decoded here:
 * decode, decodeString and convertAddress hand them on as they stand, and the stand-in server
 * uses the same names.
 */
public class BitmapUtil {
	/**
	 * Both encrypt and decrypt use this one key, so it must match the key the other side uses.
	 */
	private static final String KEY = "nd-commplatform-3des-key";
	private static final String PREFS = "nd_client";
	private static Key publicKey;
	/**
	 * One generator shared by every nextRandomInt call in the process.
	 */
	private static Random random = new Random();

	/**
	 * Returns its argument unchanged, as do decodeString and convertAddress.
	 */
	public static String decode(String name) {
		return name;
	}

	public static String decodeString(String name) {
		return name;
	}

	public static String convertAddress(String address) {
		return address;
	}

	/** The 3DES key of the request and reply bodies. */
	public static String getKey() {
		return KEY;
	}

	public static byte[] encrypt(byte[] data) throws Exception {
		// Makes a new cipher on every call, so no cipher state is shared between callers.
		return new TripleDesCipher(KEY).encrypt(data);
	}

	public static byte[] encrypt(byte[] data, Context context) throws Exception {
		// The context is ignored; the result is the same as the one-argument form.
		return encrypt(data);
	}

	public static byte[] decrypt(byte[] data) throws Exception {
		return new TripleDesCipher(KEY).decrypt(data);
	}

	/**
	 * Synchronized so that concurrent first calls make only one key pair. The key is generated,
	 * not loaded, so it differs on each process start. If generation fails it stays null and a
	 * later call tries again.
	 */
	public static synchronized Key getPublicKey(Context context) {
		if (publicKey == null) {
			try {
				publicKey = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return publicKey;
	}

	/** The client id the service handed out (result 1002), or null before that. */
	public static String getClientId(Context context) {
		// Mode 0 is private; the value is null until saveString has stored one.
		return context.getSharedPreferences(PREFS, 0).getString("clientId", null);
	}

	/**
	 * Despite the general name, it always writes the clientId key. commit writes synchronously
	 * before returning.
	 */
	public static void saveString(Context context, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, 0).edit();
		editor.putString("clientId", value);
		editor.commit();
	}

	public static int getVersionCode(Context context) {
		try {
			// Any failure, such as the package not being found, gives 0.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static int getPlatformId(Context context) {
		// Returns the device API level, so a device on API 30 reports 30.
		return Build.VERSION.SDK_INT;
	}

	public static String getChannel() {
		// The device manufacturer from Build.
		return Build.MANUFACTURER;
	}

	public static String getChannelTag(Context context) {
		return ChannelIdReader.getChannelId(context);
	}

	public static String getPhoneType() {
		return Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/** The SDK version the requests report, as LoginRequest2 sends it. */
	public static String getPlatformVersion() {
		return "3.2.3.2";
	}

	public static String getModelTag(Context context) {
		return Build.MODEL;
	}

	public static String readDeviceId(Context context) {
		try {
			// Any exception, including a denied permission or a missing telephony service, ends as
			// null.
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	public static String readSystemId(Context context) {
		// Not wrapped in a try, unlike readDeviceId.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** A random lower-case letter. */
	public static int nextRandomInt() {
		// nextInt(26) gives 0 to 25, so the result runs from 'a' (97) to 'z' (122); 3 gives 100,
		// 'd'. The result is the int code, not a char.
		return 'a' + random.nextInt(26);
	}

	/** The image in data, or null when it holds none. */
	public static Bitmap decodeBitmap(byte[] data) {
		// BitmapFactory also returns null for bytes that do not decode as an image.
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static boolean isSimAvailable(Context context) {
		// Only SIM_STATE_READY counts; an absent, locked or unknown SIM gives false.
		return telephony(context).getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/** The SIM's serial number, or null when there is none or it may not be read. */
	public static String getSimSerial(Context context) {
		try {
			return telephony(context).getSimSerialNumber();
		} catch (Exception e) {
			return null;
		}
	}

	/** The subscriber id the login preferences keep beside the user name ("" when unknown). */
	public static String getSimNumber(Context context) {
		try {
			String id = telephony(context).getSubscriberId();
			// Null becomes "" so that callers can store the value without a null check.
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	/** The SDK's folder on external storage. */
	public static File getSdkDirectory() {
		// Only names the folder under the external storage root; prepareDirectories creates it.
		return new File(Environment.getExternalStorageDirectory(), "ndcommplatform");
	}

	public static void prepareDirectories() {
		// mkdirs also creates missing parent folders and changes nothing when the folder already
		// exists.
		getSdkDirectory().mkdirs();
	}
}
