/*
 * Encrypts and decrypts UTF-8 text with a key and IV built once per instance. Each call creates
 * its own Cipher, so no cipher state is shared between calls. Text produced by encode decodes only
 * with the same key and IV.
 */
package cn.fenrovex.agp.platform.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES/CBC/PKCS5Padding 对称加解密，密文为 Base64
 */
public class CryptoTools {

    private static final String DEFAULT_KEY = "agp@fenr";
    private static final String DEFAULT_IV = "ovex#agp";

    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    public CryptoTools() {
        this(DEFAULT_KEY, DEFAULT_IV);
    }

    /**
     * key 与 iv 取前 8 字节（不足补 0）
     */
    public CryptoTools(String key, String iv) {
        this.key = new SecretKeySpec(to8Bytes(key), "DES");
        this.iv = new IvParameterSpec(to8Bytes(iv));
    }

    private static byte[] to8Bytes(String s) {
        // Arrays.copyOf truncates or pads with zero bytes; length is counted in UTF-8 bytes, so a
        // three-byte character uses three of the eight. Null text throws NullPointerException.
        return Arrays.copyOf(s.getBytes(StandardCharsets.UTF_8), 8);
    }

    public String encode(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    public String decode(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        // Null input throws in the Base64 decoder before the cipher runs.
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
