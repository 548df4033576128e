// Stand-in for the platform server: its side of the AES the SDK shares with it (AESUtil and
// CallHttpRequest.getIvUrl): AES/CBC/PKCS5Padding, built-in key, IV = the given 16-byte text or the default.
package standin;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Aes {
    private static final byte[] KEY = "k3Yq8Rt2Wn5Zp7Lm".getBytes(StandardCharsets.UTF_8);
    private static final byte[] DEFAULT_IV = "Vf9Hc4Ju1Xs6Db0E".getBytes(StandardCharsets.UTF_8);

    private Aes() {
    }

    private static Cipher cipher(int mode, String iv) throws GeneralSecurityException {
        byte[] ivBytes = iv == null ? null : iv.getBytes(StandardCharsets.UTF_8);
        if (ivBytes == null || ivBytes.length != 16) {
            ivBytes = DEFAULT_IV;
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(ivBytes));
        return cipher;
    }

    /** Same output as the app's AESUtil.encrypt(content, iv): Base64 without line wraps. */
    static String encrypt(String content, String iv) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reverses encrypt; whitespace in the Base64 text is ignored. */
    static String decrypt(String base64, String iv) throws GeneralSecurityException {
        byte[] data;
        try {
            data = Base64.getDecoder().decode(base64.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("not Base64", e);
        }
        return new String(cipher(Cipher.DECRYPT_MODE, iv).doFinal(data), StandardCharsets.UTF_8);
    }
}
