package app.crypto;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaUtil {
    public static byte[] encryptWithKey(byte[] source, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(key);
        KeyFactory keyf = KeyFactory.getInstance("RSA");
        PrivateKey myprikey = keyf.generatePrivate(priPKCS8);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, myprikey);
        return cipher.doFinal(source);
    }

    public static byte[] encryptWithKey(byte[] source, String key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return encryptWithKey(source, base64Decode(key));
    }

    public static byte[] decryptWithKey(byte[] source, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(key);
        KeyFactory keyf = KeyFactory.getInstance("RSA");
        PrivateKey myprikey = keyf.generatePrivate(priPKCS8);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, myprikey);
        return cipher.doFinal(source);
    }

    public static byte[] decryptWithKey(byte[] source, String key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return decryptWithKey(source, base64Decode(key));
    }

    public static byte[] base64Decode(String encodedBase64){
        return Base64.decode(encodedBase64, Base64.DEFAULT);
    }

    public static String base64Encode(byte[] source) {
        return Base64.encodeToString(source, Base64.DEFAULT);
    }
}
