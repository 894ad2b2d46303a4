/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, and generates random
 * 128-bit AES keys. Each call builds a fresh Cipher, so calls share no state and can come in any
 * order. The three-argument forms take the key and IV as strings encoded with the platform default
 * charset. The byte-key forms reuse the key's first 16 bytes as the IV, and the String-key forms
 * encode the key as UTF-8 and hand it to the byte-key forms. Data only decrypts with the matching
 * form and the same key and IV bytes.
 */
package com.baidu.platformsdk.protocol.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
	
	public static final String utf8Name = "utf-8";
	
	/**
	 * The key's byte length picks the AES variant (16, 24 or 32 bytes), and the IV string must
	 * encode to exactly 16 bytes or init throws InvalidAlgorithmParameterException. Padding always
	 * adds bytes, so output is the input length rounded up to the next multiple of 16: 20 bytes
	 * give 32, and 16 bytes also give 32.
	 */
	public static byte[] encryptAes(String iv, String key, byte[] data) 
			throws InvalidAlgorithmParameterException, 
				InvalidKeyException, 
				NoSuchAlgorithmException, 
				BadPaddingException, 
				IllegalBlockSizeException, 
				NoSuchPaddingException{
		
		Key k = new SecretKeySpec(key.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		AlgorithmParameterSpec params = new IvParameterSpec(iv.getBytes());
		cipher.init(Cipher.ENCRYPT_MODE, k, params);
		return cipher.doFinal(data);
	}
	
	// the first 16 bytes of the key are used as the IV
	public static byte[] encryptAes(byte[] key, byte[] data) 
			throws InvalidAlgorithmParameterException, 
				InvalidKeyException, 
				NoSuchAlgorithmException, 
				BadPaddingException, 
				IllegalBlockSizeException, 
				NoSuchPaddingException{
		
		Key k = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// With a 16-byte key the IV equals the whole key. A key shorter than 16 bytes makes
		// arraycopy throw before init is reached.
		byte[] ivBytes = new byte[16];
		System.arraycopy(key, 0, ivBytes, 0, 16);
		AlgorithmParameterSpec params = new IvParameterSpec(ivBytes);
		cipher.init(Cipher.ENCRYPT_MODE, k, params);
		return cipher.doFinal(data);
	}
	
	public static byte[] encryptAes(String key, byte[] data) 
			throws UnsupportedEncodingException, 
				InvalidAlgorithmParameterException, 
				InvalidKeyException, 
				NoSuchAlgorithmException, 
				BadPaddingException, 
				IllegalBlockSizeException, 
				NoSuchPaddingException{
		
		// UTF-8 is fixed here, unlike the two-string form, which encodes with the default charset.
		return encryptAes(key.getBytes(utf8Name), data);
	}
	
	public static byte[] decryptAes(String iv, String key, byte[] data) 
			throws InvalidAlgorithmParameterException, 
				InvalidKeyException, 
				NoSuchAlgorithmException, 
				BadPaddingException, 
				IllegalBlockSizeException, 
				NoSuchPaddingException{
		Key k = new SecretKeySpec(key.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		AlgorithmParameterSpec params = new IvParameterSpec(iv.getBytes());
		// Key and IV must be the same bytes used to encrypt; a mismatch usually surfaces from
		// doFinal as BadPaddingException.
		cipher.init(Cipher.DECRYPT_MODE, k, params);
		return cipher.doFinal(data);
	}
	
	// the first 16 bytes of the key are used as the IV
	public static byte[] decryptAes(byte[] key, byte[] data) 
			throws InvalidAlgorithmParameterException, 
				InvalidKeyException, 
				NoSuchAlgorithmException, 
				BadPaddingException, 
				IllegalBlockSizeException, 
				NoSuchPaddingException{
		
		Key k = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		byte[] ivBytes = new byte[16];
		System.arraycopy(key, 0, ivBytes, 0, 16);
		AlgorithmParameterSpec params = new IvParameterSpec(ivBytes);
		cipher.init(Cipher.DECRYPT_MODE, k, params);
		return cipher.doFinal(data);
	}
	
	public static byte[] decryptAes(String key, byte[] data) 
			throws UnsupportedEncodingException, 
				InvalidAlgorithmParameterException, 
				InvalidKeyException, 
				NoSuchAlgorithmException, BadPaddingException, 
				IllegalBlockSizeException, 
				NoSuchPaddingException{
		
		return decryptAes(key.getBytes(utf8Name), data);
	}
	
	public static byte[] generateAesKey(){
		
		try {
			KeyGenerator keygen = KeyGenerator.getInstance("AES");
			// 128 bits yields a 16-byte key, which is enough IV material for the byte-key methods.
			keygen.init(128);
			Key key = keygen.generateKey();
			return key.getEncoded();
		} catch (NoSuchAlgorithmException e) {
			// Null is returned only when no provider offers AES, so callers must check for null.
			e.printStackTrace();
		}
		
		return null;

	}
}
