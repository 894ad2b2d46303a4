/*
 * Inverts every bit of a string's default-charset bytes and wraps the result with Base64Codec;
 * decode unwraps it and inverts the bits back. ~b and -1 ^ b are the same operation, so decode
 * undoes encode: 'A' (0x41) becomes 0xBE and back. Null input is handled only by xorEncode.
 */
package com.baidu.platformsdk.protocol.crypto;

public class XorCodec {
	
	public static String xorEncode(String src){
		
		if(src == null)
			return null;
		
		byte[] bytes = src.getBytes();
		int size = bytes.length;
		
		for(int i = 0; i < size; i++){
			bytes[i] = (byte) ~bytes[i];
		}
		
		String encryptString = Base64Codec.encode(bytes);
		
		return encryptString;
	}

	public static String xorDecode(String src){

		byte[] bytes = Base64Codec.decode(src);
		
		int size = bytes.length;
		
		for(int i = 0; i < size; i++){
			bytes[i] = (byte) (-1 ^ bytes[i]);
		}
		
		String decryptString = new String(bytes);
		
		return decryptString;
	}
}
