/*
 * Encrypts and decrypts data with triple DES in CBC mode, using one SecretKey per instance that
 * every call reuses. The key comes either from a KeyGenerator or from caller bytes padded with
 * zeros to 24 bytes. The IV is never passed in; both encrypt and decrypt take it from the first 8
 * bytes of the encoded key, so the two agree whenever the key matches. The charset field governs
 * String input and output and can change between calls. If key setup fails, the exception is
 * printed and secretKey stays null, so later encrypt or decrypt calls throw NullPointerException.
 */
package com.baidu.platformsdk.protocol.crypto;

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

/**
 * Triple Des Encoder
 */
public class DesEdeCipher {
    /**
     * An installed provider must support this transformation, or Cipher.getInstance fails on each
     * encrypt and decrypt.
     */
    private String cipherTransformation = "DESede/CBC/PKCS7Padding";

    private KeySpec keySpec;
    private SecretKeyFactory keyFactory;
    private SecretKey secretKey;
    
    private String charsetName = "utf-8";

    /**
     * default constructor, generate key automatically
     */
    public DesEdeCipher() {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("DESede");
            secretKey = generator.generateKey();
        } catch (NoSuchAlgorithmException ex) {
        	ex.printStackTrace();
        }
    }

    public DesEdeCipher(String key) {
    	try {
			// The key string is encoded with the charset field's initial UTF-8 value, because
			// setCharset cannot run before the constructor.
			initKey(key.getBytes(charsetName));
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
    }

    public DesEdeCipher(byte[] key) {
        initKey(key);
    }

    private void initKey(byte[] key) {
        try {
            keyFactory = SecretKeyFactory.getInstance("DESede");
            // DESedeKeySpec reads only the first 24 bytes, so longer keys are cut short. Shorter
            // keys are zero-padded first: a 16-byte key becomes those 16 bytes plus 8 zero bytes.
            keySpec = new DESedeKeySpec(padKey(key));
            secretKey = keyFactory.generateSecret(keySpec);
        } catch (InvalidKeyException ex) {
            // invalid key
            ex.printStackTrace();
        } catch (InvalidKeySpecException ex) {
            ex.printStackTrace();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Pads keys shorter than 24 bytes with zero bytes.
     */
    private byte[] padKey(byte[] key) {
        int keyLen = key.length;

        // Keys of 24 bytes or more come back as the same array. A 10-byte key gives pad2Len 14:
        // bytes 0–9 are copied from the key and bytes 10–23 are zero.
        if (key.length < 24) {
            byte[] pad1 = new byte[24];
            int pad2Len = 24 - keyLen;
            byte[] pad2 = new byte[pad2Len];

            for (int i = 0; i < pad2Len; i++) {
                pad2[i] = (byte) 0;
            }

            System.arraycopy(key, 0, pad1, 0, keyLen);
            System.arraycopy(pad2, 0, pad1, keyLen, pad2Len);

            key = pad1;
        }

        return key;
    }

    public byte[] encrypt(byte[] src)
    		throws InvalidAlgorithmParameterException, 
    			InvalidKeyException, 
    			NoSuchAlgorithmException, 
    			BadPaddingException, 
    			IllegalBlockSizeException, 
    			NoSuchPaddingException{
    	
        // The IV depends only on the key, so decrypt can rebuild it the same way without it being
        // stored or sent.
        IvParameterSpec ivParam = deriveIv(secretKey.getEncoded());
        Cipher cipher = Cipher.getInstance(cipherTransformation);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParam);
        return cipher.doFinal(src);
    }
    
    public byte[] encrypt(String src) 
    		throws UnsupportedEncodingException, 
    			InvalidAlgorithmParameterException, 
    			InvalidKeyException, 
    			NoSuchAlgorithmException, 
    			BadPaddingException, 
    			IllegalBlockSizeException, 
    			NoSuchPaddingException{
    	
    	byte[] bytes = src.getBytes(charsetName);
    	return encrypt(bytes);
    }

    // the first 8 bytes of the key are used as the IV
    private static IvParameterSpec deriveIv(byte[] key) {
        byte[] iv = new byte[8];
        // The encoded DESede key is 24 bytes, so this copy stays in range, and 8 bytes matches the
        // DES block size that CBC needs for its IV.
        System.arraycopy(key, 0, iv, 0, 8);
        return new IvParameterSpec(iv);
    }

    public byte[] decrypt(byte[] data)
    		throws InvalidAlgorithmParameterException, 
				InvalidKeyException, 
				NoSuchAlgorithmException, 
				BadPaddingException, 
				IllegalBlockSizeException, 
				NoSuchPaddingException{
    	
        IvParameterSpec ivParam = deriveIv(secretKey.getEncoded());
        Cipher cipher = Cipher.getInstance(cipherTransformation);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParam);
        return cipher.doFinal(data);
    }

    public String decryptToString(byte[] dest) 
    		throws UnsupportedEncodingException, 
				InvalidAlgorithmParameterException, 
				InvalidKeyException, 
				NoSuchAlgorithmException, 
				BadPaddingException, 
				IllegalBlockSizeException, 
				NoSuchPaddingException{
    	
    	byte[] bytes = decrypt(dest);
    	// Decodes with the current charset, which must match the one used when the text was
    	// encrypted.
    	String decryptString = new String(bytes, charsetName);
       	return decryptString;
    }

    public byte[] getKeyBytes() {
        return secretKey.getEncoded();
    }

    public String getCharset() {
        return charsetName;
    }

    /**
     * Affects only later String conversions. An unknown name surfaces as
     * UnsupportedEncodingException from encrypt(String) or decryptToString.
     */
    public void setCharset(String charset) {
        charsetName = charset;
    }
}
