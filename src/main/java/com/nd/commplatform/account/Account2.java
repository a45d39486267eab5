/*
 * Holds an account name and sign in memory as plain text and converts them to and from a
 * JSONObject whose two fields hold encrypted, hex-encoded text. toJson passes each field through
 * encrypt on the way out. The JSONObject constructor applies the reverse steps through decrypt, so
 * stored records are read back through that constructor.
 */
package com.nd.commplatform.account;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据存储模型，自动加密账号相关信息
 */
public class Account2 {
	private String name, sign;
	
	public Account2(String name, String sign){
		this.name = name;
		this.sign = sign;
	}
	
	/**
	 * Missing keys default to the empty string, and decrypt turns empty or undecodable input into
	 * the empty string, so name and sign are never null on this path.
	 */
	public Account2(JSONObject json) {
		name = decrypt(json.optString("name", ""));
		sign = decrypt(json.optString("sign", ""));
	}

	/**
	 * Null or empty input gives the empty string without building a cipher. Otherwise the bytes
	 * are encrypted with a fixed key and written as hex. Any exception is printed and the field is
	 * stored as the empty string.
	 */
	private static String encrypt(String value){
		if (TextUtils.isEmpty(value))
			return "";
		else {
			TripleDesCipher cipher = new TripleDesCipher("STORE_KEY_PLACEHOLDER");
			try {
				return HexCodec.toHex(cipher.encrypt(value.getBytes()));
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return "";
		}
	}
	
	/**
	 * Reverses encrypt: hex text to bytes, decryption with the same fixed key, then bytes to a
	 * String. Bad hex or a cipher failure yields the empty string instead of an exception.
	 */
	private static String decrypt(String value){
		if (TextUtils.isEmpty(value))
			return "";
		else {
			TripleDesCipher cipher = new TripleDesCipher("STORE_KEY_PLACEHOLDER");
			try {
				return new String(cipher.decrypt(HexCodec.fromHex(value)));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			return "";
		}
	}
	
	/**
	 * Returns this account on an exact, case-sensitive name match and null otherwise, so the
	 * result can be tested for null while scanning several accounts.
	 */
	public Account2 matchName(String name){
		return !this.name.equals(name) ? null : this;
	}
	
	public JSONObject toJson() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("name", encrypt(name));
		object.put("sign", encrypt(sign));
		return object;
	}

	public String getName(){
		return name;
	}
	
	public String getSign(){
		return sign;
	}
	
	@Override
	public String toString() {
		return "Account [mName=" + name + ", mSign=" + sign + "]";
	}
}
