/*
 * Converts between UTF-8 text and standard Base64; decode returns raw bytes and, through the MIME
 * decoder, accepts line breaks in its input.
 */
package cn.fenrovex.agp.service.core.util.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Standard Base64 of UTF-8 text.
 */
public class Base64Util {

    public static String encode(String data) {
        if (data == null)
            return null;
        return Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] decode(String data) {
        if (data == null)
            return null;
        return Base64.getMimeDecoder().decode(data);
    }
}
