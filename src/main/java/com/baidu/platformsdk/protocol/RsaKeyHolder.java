/*
 * Supplies an RSA public key built from a modulus saved in storage, or from the built-in modulus
 * when none is saved, with a fixed exponent string. The key is cached per instance. updateModulus
 * saves a new modulus and drops the cache, so the next getPublicKey call rebuilds the key from
 * storage.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.crypto.RsaCipher;
import com.baidu.platformsdk.utils.ModulusStorage;

import java.security.interfaces.RSAPublicKey;

class RsaKeyHolder {
    private static final String publicExponent = "10001";
    private RSAPublicKey cachedKey = null;
    private static final String modulus = "B38B9F5D42DEF0BDEF067D3009B1E92475E130399C9DC7CC31F0361D6581D0245CB3AE5664D9337D9370C5CC842D9362F4F51A259DDF928080457A40E682A2BB";

    RSAPublicKey getPublicKey(Context context) {
        if (this.cachedKey != null) {
            return this.cachedKey;
        }
        String storedModulus = loadModulus(context);
        if (TextUtils.isEmpty(storedModulus)) {
            storedModulus = modulus;
        }
        this.cachedKey = RsaCipher.buildPublicKey(storedModulus, publicExponent);
        return this.cachedKey;
    }

    void updateModulus(Context context, String newModulus) {
        this.cachedKey = null;
        ModulusStorage.saveModulus(context, newModulus);
    }

    private static String loadModulus(Context context) {
        return ModulusStorage.loadModulus(context);
    }
}
