package app.crypto;

import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class EnvelopeCodec {
    private static String charsetName = "ISO-8859-1";
    private static byte[] zeroIv = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};

    // Envelope layout: 2-byte header, 128-byte RSA-encrypted AES key,
    // two shorts (ciphertext length, plain text length), AES ciphertext.
    public static String decodeEnvelope(String encoded, String key) {
        try {
            if(TextUtils.isEmpty(encoded)) return "";
            byte[] bytes = RsaUtil.base64Decode(encoded);
            if(bytes.length <= 130) return "";
            if(!hasValidHeader(bytes)) return "";
            byte[] aesKey = copyRange(bytes, 2, 128);
            aesKey = RsaUtil.decryptWithKey(aesKey, key);
            byte[] realLen = copyRange(bytes, 130, 4);
            short[] realLenArray = bytesToShorts(realLen);
            byte[] data = copyRange(bytes, 134, realLenArray[0]);
            String decodeStr = new String(AesUtil.decrypt(aesKey, zeroIv, data));
            if(decodeStr.length() != realLenArray[1])
                return "";
            return decodeStr;
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean hasValidHeader(byte[] bytes){
        byte[] header = copyRange(bytes, 0, 2);
        byte[] validHeader = com.baidu.operationsdk.commonlib.a_2.a;
        return Arrays.equals(validHeader, header);
    }

    private static byte[] copyRange(byte[] bytes, int start, int length){
        length = bytes.length < start + length ? bytes.length - start : length;
        byte[] ret = new byte[length];
        System.arraycopy(bytes, start, ret, 0, ret.length);
        return ret;
    }

    public static String encodeEnvelope(String input, String key) {
        ByteBuffer byteBuffer = null;
        try {
            byte[] aesKey = AesUtil.randomBytes(16);
            byte[] plainBytes = input.getBytes();
            byte[] encryptedBytes = AesUtil.encrypt(aesKey, zeroIv, plainBytes);
            byte[] encryptedAesKey = RsaUtil.encryptWithKey(aesKey, key);
            byteBuffer = ByteBuffer.allocate(2 + encryptedAesKey.length + 4 + encryptedBytes.length);
            byteBuffer.put(com.baidu.operationsdk.commonlib.a_2.a);
            byteBuffer.put(encryptedAesKey);
            byteBuffer.put(shortsToBytes(new short[]{(short)encryptedBytes.length, (short)input.length()}));
            byteBuffer.put(encryptedBytes);
            if(byteBuffer.hasArray()){
                return RsaUtil.base64Encode(byteBuffer.array());
            }
            return input;
        } catch (Exception e) {
            return input;
        }finally{
            if(byteBuffer != null)
                byteBuffer.clear();
        }
    }

    public static short[] bytesToShorts(byte[] bytes) {
        short[] ret = new short[bytes.length >> 1];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = (short)(bytes[i * 2] << 8 | (bytes[i * 2 + 1] & 0xff));
        }
        return ret;
    }

    public static byte[] shortsToBytes(short[] s) {
        int i = 0;
        int iMax = s.length - 1;
        if (iMax == -1) {
            return new byte[]{};
        }
        byte[] b = new byte[(iMax + 1) << 1];
        while (true) {
            b[i*2] = (byte) (s[i] >> 8);
            b[i*2 + 1] = (byte) (s[i] >> 0);
            if (i == iMax) {
                return b;
            }
            i ++;
        }
    }
}
