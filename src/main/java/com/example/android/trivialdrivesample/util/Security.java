/*
 * Verifies a SHA1withRSA signature over the purchase data with a Base64 X.509 RSA public key.
 * Empty input, or any failure while decoding or verifying, yields false rather than an exception.
 */
package com.example.android.trivialdrivesample.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/** Checks a purchase's signature with the app's RSA public key (X.509, Base64). */
public class Security {
	private static final String TAG = "IABUtil/Security";

	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		// An empty key, data or signature fails at once, before any crypto class is used.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature))
			return false;
		try {
			byte[] key = Base64.decode(base64PublicKey, Base64.DEFAULT);
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(publicKey);
			// getBytes uses the platform default charset (UTF-8 on Android), so the signed bytes
			// must match that encoding.
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			// Bad Base64, a malformed key or an unavailable algorithm are all logged and read as a
			// failed check.
			Log.e(TAG, "Signature verification failed.", e);
			return false;
		}
	}
}
