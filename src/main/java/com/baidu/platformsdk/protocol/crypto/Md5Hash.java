/*
 * Computes MD5 digests of byte arrays, returning either the raw 16 bytes or a 32-digit lowercase
 * hex string, or null if MD5 is unavailable.
 */
package com.baidu.platformsdk.protocol.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hash {

	public static byte[] md5(byte[] source){
		
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(source, 0, source.length);
			return digest.digest();
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		}
		
		return null;
	}
	
	public static String md5Hex(byte[] src){
		
		byte[] bytes = md5(src);
		// Signum 1 makes BigInteger read the digest as unsigned, and %032x restores the leading
		// zeros that BigInteger would drop.
		if(bytes != null)
			return String.format("%032x", new java.math.BigInteger(1, bytes));
		else
			return null;
	}
}
