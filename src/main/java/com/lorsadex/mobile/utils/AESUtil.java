package com.lorsadex.mobile.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the built-in key; the result is Base64 without line wraps.
 * The same (content, iv) always gives the same text, so stored passwords can be rebuilt.
 */
public class AESUtil {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * The key is 16 bytes, which makes this AES-128.
     */
    private static final byte[] KEY = "k3Yq8Rt2Wn5Zp7Lm".getBytes(StandardCharsets.UTF_8);
    private static final byte[] DEFAULT_IV = "Vf9Hc4Ju1Xs6Db0E".getBytes(StandardCharsets.UTF_8);

    private AESUtil() {
    }

    /**
     * @param content text to encrypt (UTF-8)
     * @param iv      16-byte IV text; null, "" or any other length means the default IV
     * @return Base64 cipher text, or "" when encryption fails (never null)
     */
    public static String encrypt(String content, String iv) {
        try {
            byte[] ivBytes = iv == null ? null : iv.getBytes(StandardCharsets.UTF_8);
            // The IV must be exactly 16 bytes, the AES block size. Length is counted in UTF-8
            // bytes, so 16 characters that include non-ASCII text fall back to the default.
            if (ivBytes == null || ivBytes.length != 16) {
                ivBytes = DEFAULT_IV;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(ivBytes));
            // Null content is encrypted as "". PKCS5 always adds padding, so "" becomes one
            // 16-byte block, which is 24 Base64 characters.
            byte[] out = cipher.doFinal((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.e("AESUtil encrypt failed: " + e.getMessage());
            // A successful result is never empty, so "" can only mean failure.
            return "";
        }
    }
}
