package com.baidu.platformsdk.protocol.crypto;

import android.util.Base64;

/**
 * Base64 编解码（无换行）
 */
public class Base64Codec {

	public static String encode(byte[] src) {
		return Base64.encodeToString(src, Base64.NO_WRAP);
	}

	public static byte[] decode(String src) {
		return Base64.decode(src, Base64.NO_WRAP);
	}
}
