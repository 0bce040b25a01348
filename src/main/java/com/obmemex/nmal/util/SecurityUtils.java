package com.obmemex.nmal.util;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils {

    private static final String TAG = "SecurityUtils";

    /**
     * Decrypts Base64 text encrypted with AES/CBC/PKCS5Padding, the key and iv being the UTF-8
     * bytes of secret and iv. Returns null when it cannot be decrypted.
     */
    public static String getDecryptedString(String secret, String encrypted, String iv) {
        try {
            SecretKeySpec key = new SecretKeySpec(secret.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv.getBytes("UTF-8")));
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "decrypt failed", e);
            return null;
        }
    }
}
