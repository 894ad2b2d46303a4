/*
 * Builds RSA keys from hex strings or raw bytes, generates 2048-bit key pairs, and encrypts or
 * decrypts data of any length with PKCS#1 v1.5 padding. It splits data into chunks and runs a
 * separate doFinal on each. Encrypt writes fixed-size output blocks end to end, and decrypt reads
 * input in fixed-size steps. Every method is static, and the charset field is shared by all
 * callers, so setCharset changes how every later String is converted. Errors are printed and
 * returned as null.
 */
package com.baidu.platformsdk.protocol.crypto;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RsaCipher {
	
	private static String transformation = "RSA/ECB/PKCS1Padding";
	private static String algorithm = "RSA";
	private static String charset = "utf-8";
	
	public static KeyPair generateKeyPair() {
		
		KeyPairGenerator kpg;
		
		try {
			kpg = KeyPairGenerator.getInstance(algorithm);
			// The generator is seeded from a new SecureRandom, so each call yields a fresh pair.
			kpg.initialize(2048, new SecureRandom());
			return kpg.genKeyPair();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Raw bytes are read as signed two's complement, so a modulus whose first byte has the top bit
	 * set needs a leading zero byte to stay positive.
	 */
	public static RSAPublicKey buildPublicKey(byte[] modulus, byte[] exponent){
		
		try {
			KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
			return (RSAPublicKey) keyFactory.generatePublic(new RSAPublicKeySpec(new BigInteger(modulus), new BigInteger(exponent)));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static RSAPublicKey buildPublicKey(String modulus, String exponent){
		
		// Hex is parsed as a positive number, and toByteArray adds the leading zero byte when
		// needed, so the byte overload rebuilds the same value.
		return buildPublicKey(new BigInteger(modulus, 16).toByteArray(), new BigInteger(exponent, 16).toByteArray());
	}
	
	public static RSAPrivateKey buildPrivateKey(byte[] modulus, byte[] exponent){
		
		try {
			KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
			return (RSAPrivateKey) keyFactory.generatePrivate(new RSAPrivateKeySpec(new BigInteger(modulus), new BigInteger(exponent)));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static RSAPrivateKey buildPrivateKey(String modulus, String exponent){
		
		return buildPrivateKey(new BigInteger(modulus, 16).toByteArray(), new BigInteger(exponent, 16).toByteArray());
	}
	
	public static byte[] encrypt(Key key, byte[] src){
		
		try {
			
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			
			int blockSize = cipher.getBlockSize();
			int outputSize = cipher.getOutputSize(src.length);
			
			// Ceiling division: with a block size of 245, 250 bytes give 2 blocks and 245 bytes
			// give 1. Each block gets a full outputSize slot, because RSA output length depends
			// only on the key. Empty input gives 0 blocks and an empty array.
			int blocks = src.length % blockSize != 0 ? src.length / blockSize + 1 : src.length / blockSize;
			byte[] dest = new byte[blocks * outputSize];
			
			int i = 0;
			while(src.length - i * blockSize > 0){
				
				// Full chunks are taken while more than one block remains; the last chunk takes
				// the remainder, which can itself be a full block.
				if ((src.length - i * blockSize) > blockSize)
					cipher.doFinal(src, i * blockSize, blockSize, dest, i * outputSize);
				else
					cipher.doFinal(src, i * blockSize, src.length - i * blockSize, dest, i * outputSize);
				i++;
			}
			
			return dest;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static byte[] encrypt(Key key, String src){
		
		try {
		
			return encrypt(key, src.getBytes(charset));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public static byte[] decrypt(Key key, byte[] src){
		
		try {
			
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.DECRYPT_MODE, key);
			
			int blockSize = cipher.getBlockSize();
			ByteArrayOutputStream bout = new ByteArrayOutputStream(64);
			
			int i = 0;
			// Each step decrypts exactly blockSize bytes. The input length must therefore be a
			// whole multiple of it, or the last slice runs past the end and the caught exception
			// yields null.
			while(src.length - i * blockSize > 0){
				
				bout.write(cipher.doFinal(src, i * blockSize, blockSize));
				i++;
			}
			return bout.toByteArray();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public static String decryptToString(Key key, byte[] src){
		
		try {
			
			// Uses the shared charset, which must match the one used when encrypting.
			byte[] dest = decrypt(key, src);
			return new String(dest, charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	public static String getCharset() {
		return charset;
	}

	public static void setCharset(String _charset) {
		charset = _charset;
	}
}
