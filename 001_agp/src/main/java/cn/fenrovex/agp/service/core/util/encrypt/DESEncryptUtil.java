/*
 * Encrypts and decrypts UTF-8 text with DES, with Base64 cipher text. Both directions derive the
 * key through keyBytes and a DES SecretKeyFactory on each call, so encrypt and decrypt must be
 * given the same key text.
 */
package cn.fenrovex.agp.service.core.util.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES/ECB/PKCS5Padding; the key is the first 8 bytes of the UTF-8 key text (zero padded), the
 * cipher text is Base64.
 */
public class DESEncryptUtil {
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    public static String encrypt(String data, String key) {
        if (data == null)
            return null;
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes(key))));
            return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("DES encrypt failed", e);
        }
    }

    public static String decrypt(String data, String key) {
        if (data == null)
            return null;
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes(key))));
            // Cipher text wrapped over lines still decodes through the MIME decoder; a mismatched
            // key usually fails on padding and is rethrown as IllegalStateException.
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("DES decrypt failed", e);
        }
    }

    private static byte[] keyBytes(String key) {
        if (key == null || key.isEmpty())
            throw new IllegalArgumentException("DES needs a key");
        // Example: key "abc" gives 3 bytes padded with 5 zero bytes, while key "abcdefghij" keeps
        // only "abcdefgh", so keys that share their first 8 bytes give the same result.
        return Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
    }
}
