/*
 * Wraps AesCipher's two-string form with a key and IV fixed in this class. It converts between
 * UTF-8 text and either raw ciphertext bytes or the string that Base64Codec makes from them.
 * Failures inside the try blocks, including a null argument or bad padding, are swallowed and
 * returned as null.
 */
package com.baidu.platformsdk.protocol.crypto;

public class PresetAesCodec {
	
	private static final String presetKey = "AES_KEY_16_BYTES"; // 密钥
	/**
	 * The key and IV are the same constant, and AesCipher encodes both with the default charset.
	 * It must therefore encode to a valid AES key length and to exactly 16 bytes.
	 */
	private static final String presetIv = "AES_KEY_16_BYTES"; // 初始向量

	public static String encryptToBase64(String str){
		
		String res = null;
		
		try {
			
			byte[] bytes = str.getBytes("utf-8");
			byte[] encryptBytes = AesCipher.encryptAes(presetIv, presetKey, bytes);
			res = Base64Codec.encode(encryptBytes);
			
		} catch (Exception ex) {}
		
		return res;
	}
	
	public static String decryptFromBase64(String src){
		
		// Decoding happens outside the try, so anything Base64Codec.decode throws reaches the
		// caller instead of becoming null.
		byte[] bytes = Base64Codec.decode(src);
		
		String res = null;
		
		try {
			
			byte[] decryptBytes = AesCipher.decryptAes(presetIv, presetKey, bytes);
			res = new String(decryptBytes, "utf-8");
			
		} catch (Exception ex) {}
		
		return res;
	}
	
	public static byte[] encryptToBytes(String str){
		
		byte[] res = null;
		
		try {
			
			byte[] bytes = str.getBytes("utf-8");
			res = AesCipher.encryptAes(presetIv, presetKey, bytes);
			
		} catch (Exception ex) {}
		
		return res;
	}
	
	public static String decryptToString(byte[] bytes){
		
		String res = null;
		
		try {
			
			byte[] decryptBytes = AesCipher.decryptAes(presetIv, presetKey, bytes);
			res = new String(decryptBytes, "utf-8");
			
		} catch (Exception ex) {}
		
		return res;
	}
}
