package net.peltarel.android.licensing;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * An {@link Obfuscator} that encrypts values with AES under a key made from the
 * salt, the application's package name and the device id, so that values copied
 * to another application or device do not read back.
 */
public class AESObfuscator implements Obfuscator {
	private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
	private static final String UTF8 = "UTF-8";
	private static final int IV_LENGTH = 16;

	private final SecretKeySpec mKey;
	private final SecureRandom mRandom = new SecureRandom();

	/**
	 * @param salt any bytes, may be empty
	 * @param applicationId the application's package name
	 * @param deviceId the device's id, e.g. Settings.Secure.ANDROID_ID
	 */
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(salt);
			digest.update((applicationId + deviceId).getBytes(UTF8));
			// SHA-256 over the salt, then applicationId+deviceId, gives 32 bytes; the first 16
			// make an AES-128 key.
			mKey = new SecretKeySpec(Arrays.copyOf(digest.digest(), 16), "AES");
		} catch (NoSuchAlgorithmException e) {
			// This can't happen on an Android compatible device.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public String obfuscate(String original, String key) {
		if (original == null) {
			return null;
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			// A new IV per call makes the same value encrypt differently each time.
			mRandom.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal((key + "\n" + original).getBytes(UTF8));
			// Example: key "k" and value "42" give the 4-byte plaintext "k\n42", padded to 16
			// bytes, so out is 32 bytes and the Base64 text is 44 characters.
			byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
			System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
			return Base64.encode(out);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	public String unobfuscate(String obfuscated, String key) throws GeneralSecurityException {
		if (obfuscated == null) {
			return null;
		}
		String plain;
		try {
			byte[] in = Base64.decode(obfuscated);
			// A valid value has at least one 16-byte cipher block after the IV, so 16 bytes or
			// fewer cannot decrypt.
			if (in.length <= IV_LENGTH) {
				throw new GeneralSecurityException("Value too short");
			}
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(in, 0, IV_LENGTH));
			// A wrong key or altered bytes can fail the padding check here, with a
			// GeneralSecurityException that reaches the caller.
			plain = new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), UTF8);
		} catch (Base64DecoderException e) {
			throw new GeneralSecurityException(e.getMessage() + ": " + obfuscated);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Invalid environment", e);
		}
		if (!plain.startsWith(key + "\n")) {
			throw new GeneralSecurityException("Value not stored under " + key);
		}
		return plain.substring(key.length() + 1);
	}
}
