/*
 * Encrypts and decrypts UTF-8 text with AES and carries the cipher text as Base64. Each call
 * builds a new Cipher, and both directions get their key from secretKey, so the same key text
 * always gives the same key bytes on either side.
 */
package cn.fenrovex.agp.service.core.util.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with Base64 cipher text. A UTF-8 key of 16, 24 or 32 bytes is used as
 * is; any other key text is reduced to 16 bytes by SHA-256.
 */
public class AESEncryptUtil {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String encrypt(String data, String key) {
        if (data == null)
            return null;
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
            return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES encrypt failed", e);
        }
    }

    public static String decrypt(String data, String key) {
        if (data == null)
            return null;
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key));
            // The MIME decoder skips line breaks, so cipher text that was wrapped across lines
            // still decodes; a wrong key or altered text fails in doFinal and comes out as
            // IllegalStateException.
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES decrypt failed", e);
        }
    }

    private static SecretKeySpec secretKey(String key) throws GeneralSecurityException {
        if (key == null || key.isEmpty())
            throw new IllegalArgumentException("AES needs a key");
        byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
        // Example: key "secret" is 6 bytes, so its 32-byte SHA-256 digest is cut to the first 16
        // bytes, giving an AES-128 key.
        if (bytes.length != 16 && bytes.length != 24 && bytes.length != 32)
            bytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(bytes), 16);
        return new SecretKeySpec(bytes, "AES");
    }
}
