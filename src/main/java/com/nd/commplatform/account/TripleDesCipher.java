/*
 * Encrypts and decrypts bytes or UTF-8 strings with Triple DES in CBC mode with PKCS7 padding. The
 * key comes from one of three constructors: a freshly generated random key, the UTF-8 bytes of a
 * string, or a byte array. The last two are padded to 24 bytes by padKey before DESedeKeySpec
 * turns them into a SecretKey. Encryption and decryption both take the IV from the first 8 bytes
 * of the encoded key, so both sides only need the same key.
 */
package com.nd.commplatform.account;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TripleDesCipher {
	private String transformation = "DESede/CBC/PKCS7Padding";
	private String charset = "utf-8";
	private SecretKeyFactory keyFactory;
	private SecretKey secretKey;
	private KeySpec keySpec;

	public TripleDesCipher() {
		try {
			// getEncodedKey returns this random key's bytes, which can later be given to the
			// byte-array constructor.
			this.secretKey = KeyGenerator.getInstance("DESede").generateKey();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	public TripleDesCipher(String key) {
		try {
			loadKey(key.getBytes(this.charset));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public TripleDesCipher(byte[] key) {
		loadKey(key);
	}

	private void loadKey(byte[] key) {
		// A failure caught here is printed and leaves secretKey null, so later encrypt, decrypt
		// and getEncodedKey calls throw NullPointerException.
		try {
			this.keyFactory = SecretKeyFactory.getInstance("DESede");
			this.keySpec = new DESedeKeySpec(padKey(key));
			this.secretKey = this.keyFactory.generateSecret(this.keySpec);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	// pads keys shorter than 24 bytes with zeros
	private byte[] padKey(byte[] key) {
		// Keys of 24 bytes or more come back unchanged and DESedeKeySpec uses their first 24; e.g.
		// a 16-byte key becomes those 16 bytes followed by 8 zeros.
		int length = key.length;
		if (key.length < 24) {
			byte[] padded = new byte[24];
			byte[] padding = new byte[24 - length];
			for (int j = 0;; j++) {
				if (j >= 24 - length) {
					System.arraycopy(key, 0, padded, 0, length);
					System.arraycopy(padding, 0, padded, length, 24 - length);
					key = padded;
					break;
				}
				padding[j] = 0;
			}
		}

		return key;
	}

	static private IvParameterSpec createIvSpec(byte[] bytes) {
		byte[] iv = new byte[8];
		// The source must hold at least 8 bytes; a DESede key encodes to 24, of which only the
		// first 8 are used.
		System.arraycopy(bytes, 0, iv, 0, iv.length);
		return new IvParameterSpec(iv);
	}

	public byte[] getEncodedKey() {
		return this.secretKey.getEncoded();
	}

	public byte[] encryptString(String plainText)
			throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		return encrypt(plainText.getBytes(this.charset));
	}

	public byte[] encrypt(byte[] bytes) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		IvParameterSpec ivSpec = createIvSpec(this.secretKey.getEncoded());
		Cipher cipher = Cipher.getInstance(this.transformation);
		// 1 is Cipher.ENCRYPT_MODE; every call uses the same key-derived IV.
		cipher.init(1, this.secretKey, ivSpec);
		return cipher.doFinal(bytes);
	}

	public byte[] decrypt(final byte[] bytes) throws InvalidAlgorithmParameterException, InvalidKeyException, 
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		IvParameterSpec ivSpec = createIvSpec(this.secretKey.getEncoded());
		Cipher cipher = Cipher.getInstance(this.transformation);
		// 2 is Cipher.DECRYPT_MODE; input whose length is not a multiple of 8 makes doFinal throw
		// IllegalBlockSizeException.
		cipher.init(2, this.secretKey, ivSpec);
		return cipher.doFinal(bytes);
	}

	public String decryptToString(final byte[] bytes) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] bs = decrypt(bytes);
		// Decoded with the same UTF-8 charset that encryptString uses.
		return new String(bs, this.charset);
	}
}
