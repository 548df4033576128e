package com.test.chitusdk.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 for checking signatures in the demo.
 */
public class Md5Util {

    private Md5Util() {
    }

    /**
     * 32-character lowercase hex MD5 of the UTF-8 bytes of s ("null" for a null s, as string
     * concatenation would give).
     */
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // String.valueOf turns a null s into "null", and those four letters are what get
            // hashed.
            byte[] bytes = digest.digest(String.valueOf(s).getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // High nibble first, two lowercase digits per byte (0x0a gives "0a"), so 16 bytes
                // always make 32 characters.
                hex.append(Character.forDigit((b >> 4) & 0xf, 16));
                hex.append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5; this only turns the checked exception into an
            // unchecked one.
            throw new IllegalStateException("MD5 not available", e);
        }
    }
}
