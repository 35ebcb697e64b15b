/*
 * Hashes text with MD5 or SHA-1 through digestHex, or computes HMAC-SHA256 over it, and writes
 * each result as lower-case hex. Null data gives null in every method instead of an exception.
 */
package cn.fenrovex.agp.service.core.util.encrypt;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

/**
 * Message digests as lower-case hex.
 */
public class DigestUtil {

    /**
     * MD5 of data encoded with charset (UTF-8 when blank).
     */
    public static String getMd5Hex(String data, String charset) {
        return digestHex("MD5", data, charset);
    }

    /**
     * SHA-1 of data encoded with charset (UTF-8 when blank).
     */
    public static String getSha1Hex(String data, String charset) {
        return digestHex("SHA-1", data, charset);
    }

    /**
     * HMAC-SHA256 of the UTF-8 data with the UTF-8 key.
     */
    public static String getHMacSha256Hex(String data, String key) {
        if (data == null)
            return null;
        if (key == null)
            throw new IllegalArgumentException("HmacSha256 needs a key");
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // The 32-byte MAC becomes 64 hex characters; the same data and key always give the
            // same string, so it can be compared with a value computed elsewhere.
            return Hex.encodeHexString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String digestHex(String algorithm, String data, String charset) {
        if (data == null)
            return null;
        // A null or blank charset falls back to UTF-8, and an unknown name throws from
        // Charset.forName without being caught. Output length is fixed: 32 hex characters for MD5,
        // 40 for SHA-1.
        Charset cs = charset == null || charset.trim().isEmpty() ? StandardCharsets.UTF_8 : Charset.forName(charset.trim());
        try {
            return Hex.encodeHexString(MessageDigest.getInstance(algorithm).digest(data.getBytes(cs)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
