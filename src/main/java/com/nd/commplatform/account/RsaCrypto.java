/*
 * Builds RSA public keys from a modulus and exponent given as hex text or bytes, and encrypts data
 * with RSA/ECB/PKCS1Padding. encrypt splits the input into chunks of the cipher's block size and
 * writes each encrypted chunk into one output array. Key and cipher failures in buildPublicKey and
 * encrypt are printed and give null instead of being thrown.
 */
package com.nd.commplatform.account;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/** RSA加密 */
public class RsaCrypto {

    private static String transformation = "RSA/ECB/PKCS1Padding";
    private static String algorithm = "RSA";

    @SuppressWarnings("unused")
    private static String charset = "utf-8";
	
	public static RSAPublicKey parsePublicKey(String modulus, String exponent) {
		// Hex is parsed as a positive number. toByteArray may add a leading zero byte, which keeps
		// the value positive when buildPublicKey reads it back.
		BigInteger bi = new BigInteger(modulus, 16);
		byte[] modulusBytes = bi.toByteArray();
		
		bi = new BigInteger(exponent, 16);
		byte[] exponentBytes = bi.toByteArray();
		
		return buildPublicKey(modulusBytes, exponentBytes);
	}
	
	public static RSAPublicKey buildPublicKey(byte[] modulus, byte[] exponent) {
        RSAPublicKey key = null;
        try {
        	// Bytes are read as signed two's complement, so a modulus whose top bit is set needs a
        	// leading zero byte to stay positive.
        	BigInteger bigIntModulus = new BigInteger(modulus);
        	BigInteger bigIntPrivateExponent = new BigInteger(exponent);
        	
        	 KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        	 
        	 RSAPublicKeySpec keySpec = new RSAPublicKeySpec(bigIntModulus, bigIntPrivateExponent);
        	 key = (RSAPublicKey) keyFactory.generatePublic(keySpec);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
        
		return key;
    }
	
	public static byte[] encrypt(Key key, byte[] plaintext) {
		byte[] result= null;
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // The output has one getOutputSize block per input chunk, rounded up. With a block
            // size of 117 and an output size of 128, 200 bytes make 2 chunks and 256 output bytes.
            int blockSize = cipher.getBlockSize();
            int durationSize = cipher.getOutputSize(plaintext.length);
            result = new byte[(plaintext.length%blockSize != 0) ?
    			(plaintext.length/blockSize+1)*durationSize : plaintext.length/blockSize*durationSize];
            
            for_1:
            for (int i = 0; ; i++) {
    			// Each pass encrypts the chunk at i*blockSize into offset i*durationSize. The last
    			// chunk takes whatever bytes remain, and the loop stops once no input is left.
    			if (plaintext.length-i*blockSize <= 0)
    				break for_1;
    			
    			if (plaintext.length-i*blockSize > blockSize) {
    				cipher.doFinal(plaintext, i*blockSize, blockSize, result, i*durationSize);
    			} else {
    				cipher.doFinal(plaintext, i*blockSize, plaintext.length-i*blockSize, result, i*durationSize);
        		}
            }
        } catch (Exception e){
            // Any failure discards partial output and the method returns null.
            e.printStackTrace();
            result = null;
        }
		
        return result;
    }

}
