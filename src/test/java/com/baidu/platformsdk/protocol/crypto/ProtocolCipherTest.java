package com.baidu.platformsdk.protocol.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolCipherTest {

    @Test
    public void sessionKeyEncryptsWithItsFirstBytesAsIv() throws Exception {
        byte[] key = AesCipher.generateAesKey();
        assertEquals(16, key.length);
        byte[] body = "{\"act\":1}".getBytes("utf-8");
        byte[] sealed = AesCipher.encryptAes(key, body);
        assertFalse(Arrays.equals(body, sealed));
        assertArrayEquals(body, AesCipher.decryptAes(key, sealed));
        byte[] otherKey = AesCipher.generateAesKey();
        try {
            assertFalse(Arrays.equals(body, AesCipher.decryptAes(otherKey, sealed)));
        } catch (javax.crypto.BadPaddingException expected) {
        }
    }

    @Test
    public void checksumIsAHexDigestLongEnoughForEveryOffset() throws Exception {
        byte[] payload = "payload".getBytes("utf-8");
        String hex = Md5Hash.md5Hex(payload);
        assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(payload))), hex);
        // ProtocolRequest draws the offset in 0..28 and reads four characters from it
        assertEquals(4, hex.substring(28, 32).length());
    }
}
