package cn.fenrovex.agp.platform.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * 编码与解密：JavaScript 风格 escape/unescape、Base64、分段 RSA 解密
 */
public class Endecrypt {

    private static final String ESCAPE_SAFE = "@*_+-./";

    /**
     * Like JavaScript escape(): letters, digits and @*_+-./ stay, other chars up to 0xFF become
     * %XX and the rest %uXXXX.
     */
    public static String escape(String src) {
        if (src == null)
            return null;
        StringBuilder sb = new StringBuilder(src.length() * 3);
        for (int i = 0; i < src.length(); i++) {
            char c = src.charAt(i);
            // The unreserved set is the same as JavaScript escape().
            if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || ESCAPE_SAFE.indexOf(c) >= 0) {
                sb.append(c);
            } else if (c < 256) {
                // For example, a space becomes %20 and é (0xE9) becomes %E9; each half of a
                // surrogate pair becomes its own %uXXXX.
                sb.append('%').append(String.format("%02X", (int) c));
            } else {
                sb.append("%u").append(String.format("%04X", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Like JavaScript unescape(): %XX and %uXXXX are decoded, anything else is kept as is.
     */
    public static String unescape(String src) {
        if (src == null)
            return null;
        StringBuilder sb = new StringBuilder(src.length());
        int i = 0;
        while (i < src.length()) {
            char c = src.charAt(i);
            if (c == '%') {
                // %u needs exactly four hex digits; otherwise two-digit %XX is tried, and a lone
                // or malformed % is kept literally.
                if (i + 1 < src.length() && src.charAt(i + 1) == 'u' && isHex(src, i + 2, 4)) {
                    // Four hex digits are at most 0xFFFF, so the value always fits in a char.
                    sb.append((char) Integer.parseInt(src.substring(i + 2, i + 6), 16));
                    i += 6;
                    continue;
                }
                if (isHex(src, i + 1, 2)) {
                    sb.append((char) Integer.parseInt(src.substring(i + 1, i + 3), 16));
                    i += 3;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    private static boolean isHex(String s, int from, int len) {
        if (from + len > s.length())
            return false;
        for (int i = from; i < from + len; i++) {
            if (Character.digit(s.charAt(i), 16) < 0)
                return false;
        }
        return true;
    }

    public static String toBase64(byte[] data) {
        return data == null ? null : Base64.getEncoder().encodeToString(data);
    }

    /**
     * Decrypts Base64 RSA ciphertext made of one or more key-sized blocks (RSA/ECB/PKCS1Padding)
     * with a Base64 PKCS#8 private key; the joined plain bytes are read as UTF-8.
     */
    public static String decryptBigRSA(String text, String privateKey) throws Exception {
        // The MIME decoder accepts Base64 split across lines.
        byte[] keyBytes = Base64.getMimeDecoder().decode(privateKey);
        RSAPrivateKey key = (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] data = Base64.getMimeDecoder().decode(text);
        // One block is the modulus length in bytes, e.g. 256 for a 2048-bit key; the ciphertext
        // length must be a multiple of it, or doFinal on the short last block throws.
        int blockSize = (key.getModulus().bitLength() + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < data.length; off += blockSize) {
            // doFinal resets the cipher to its initialised state, so it can be reused for the next
            // block.
            out.write(cipher.doFinal(data, off, Math.min(blockSize, data.length - off)));
        }
        // Decoding once after joining keeps multi-byte characters intact when they span two
        // blocks.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
