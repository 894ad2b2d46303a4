package app.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnvelopeCodecTest {
    private KeyPair pair;
    private String privateKey;

    @Before
    public void setUp() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        pair = generator.generateKeyPair();
        privateKey = Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.DEFAULT);
    }

    @Test
    public void encodedEnvelopeIsReadByThePeer() throws Exception {
        byte[] envelope = Base64.decode(EnvelopeCodec.encodeEnvelope("{\"uid\":42}", privateKey), Base64.DEFAULT);
        assertArrayEquals(com.baidu.operationsdk.commonlib.a_2.a, new byte[]{envelope[0], envelope[1]});
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, pair.getPublic());
        byte[] aesKey = rsa.doFinal(envelope, 2, 128);
        short[] lengths = EnvelopeCodec.bytesToShorts(new byte[]{envelope[130], envelope[131], envelope[132], envelope[133]});
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(new byte[16]));
        String plain = new String(aes.doFinal(envelope, 134, lengths[0]));
        assertEquals("{\"uid\":42}", plain);
        assertEquals(plain.length(), lengths[1]);
    }

    @Test
    public void peerEnvelopeIsDecodedAndTamperingIsRefused() throws Exception {
        String text = "hello envelope";
        byte[] aesKey = AesUtil.randomBytes(16);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        byte[] wrappedKey = rsa.doFinal(aesKey);
        byte[] data = AesUtil.encrypt(aesKey, new byte[16], text.getBytes());
        ByteBuffer buffer = ByteBuffer.allocate(2 + wrappedKey.length + 4 + data.length);
        buffer.put(com.baidu.operationsdk.commonlib.a_2.a).put(wrappedKey)
                .put(EnvelopeCodec.shortsToBytes(new short[]{(short) data.length, (short) text.length()})).put(data);
        byte[] bytes = buffer.array();
        assertEquals(text, EnvelopeCodec.decodeEnvelope(Base64.encodeToString(bytes, Base64.DEFAULT), privateKey));

        byte[] badHeader = bytes.clone();
        badHeader[0] ^= 1;
        assertEquals("", EnvelopeCodec.decodeEnvelope(Base64.encodeToString(badHeader, Base64.DEFAULT), privateKey));
        byte[] badLength = bytes.clone();
        badLength[133] ^= 1;
        assertEquals("", EnvelopeCodec.decodeEnvelope(Base64.encodeToString(badLength, Base64.DEFAULT), privateKey));
        assertEquals("", EnvelopeCodec.decodeEnvelope("", privateKey));
    }
}
