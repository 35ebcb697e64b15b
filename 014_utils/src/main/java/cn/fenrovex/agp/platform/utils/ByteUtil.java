package cn.fenrovex.agp.platform.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 字节工具：可逆混淆、十六进制与 CRC8
 */
public class ByteUtil {

    private static final byte[] CRYPT_KEY = "fenrovex.agp.ByteUtil".getBytes(StandardCharsets.US_ASCII);

    /**
     * XORs the bytes in place with a fixed key stream and returns them as Base64. Applying it
     * again to the result bytes restores the input.
     */
    public static String Crpyt(byte[] bys) {
        for (int i = 0; i < bys.length; i++) {
            // The array passed in is overwritten. Each byte is XORed with a key byte and the low 8
            // bits of i * 31, both fixed for position i, so the same call undoes it.
            bys[i] = (byte) (bys[i] ^ CRYPT_KEY[i % CRYPT_KEY.length] ^ (i * 31));
        }
        return Base64.getEncoder().encodeToString(bys);
    }

    /**
     * 混淆文本（UTF-8），得 Base64
     */
    public static String Crpyt(String text) {
        if (text == null)
            return null;
        return Crpyt(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Crpyt(String) 的逆运算
     */
    public static String UnCrpyt(String text) {
        if (text == null)
            return null;
        byte[] bys = Base64.getDecoder().decode(text);
        // The result is XORed back in place and the Base64 this call returns is not used.
        Crpyt(bys);
        return new String(bys, StandardCharsets.UTF_8);
    }

    public static String byte2HexString(byte[] bys, boolean upperCase) {
        StringBuilder sb = new StringBuilder(bys.length * 2);
        String digits = upperCase ? "0123456789ABCDEF" : "0123456789abcdef";
        for (byte b : bys) {
            // b >> 4 sign-extends a negative byte, and the 0x0F mask keeps only the high nibble,
            // so (byte) 0xA5 gives "a5".
            sb.append(digits.charAt((b >> 4) & 0x0F)).append(digits.charAt(b & 0x0F));
        }
        return sb.toString();
    }

    /**
     * CRC-8 (polynomial 0x07, initial value 0). The CRC over data followed by its own CRC byte is 0.
     */
    public static byte CRC8(byte[] bys) {
        return CRC8(bys, 0, bys.length);
    }

    public static byte CRC8(byte[] bys, int offset, int length) {
        int crc = 0;
        // offset + length must lie within the array.
        for (int i = offset; i < offset + length; i++) {
            crc ^= bys[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                // Example: the single byte 0x01 shifts up to 0x80 and then folds in the
                // polynomial, giving 0x07.
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
            }
        }
        return (byte) crc;
    }
}
