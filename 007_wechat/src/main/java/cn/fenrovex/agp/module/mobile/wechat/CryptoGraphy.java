package cn.fenrovex.agp.module.mobile.wechat;

import cn.fenrovex.agp.platform.utils.RefObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the callback messages: the key is the 43-character EncodingAESKey read as Base64 (with its
 * "=" added), 32 bytes; the IV is its first 16 bytes; AES-256-CBC. The plain text is 16 random
 * bytes, the message length as 4 bytes in network order, the message and the app (corp) id, padded
 * PKCS#7 to a multiple of 32 bytes; the cipher text travels as Base64.
 */
class CryptoGraphy {
    private static final int BLOCK = 32;

    /**
     * Decrypts a Base64 message; the app id found after the message goes into appId.
     */
    static String aesDecrypt(String input, String encodingAESKey, RefObject<String> appId) throws Exception {
        byte[] key = aesKey(encodingAESKey);
        byte[] plain = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(input));
        // The last byte is the pad count. A value outside 1..32 is taken as no padding, and the
        // whole buffer is kept.
        int pad = plain[plain.length - 1] & 0xff;
        if (pad < 1 || pad > BLOCK)
            pad = 0;
        plain = Arrays.copyOf(plain, plain.length - pad);
        // Bytes 16–19, after the random prefix, hold the message length big-endian, ByteBuffer's
        // default order.
        int length = ByteBuffer.wrap(plain, 16, 4).getInt();
        // A negative length or one that runs past the buffer is refused before any bytes are read.
        if (length < 0 || 20 + length > plain.length)
            throw new IllegalArgumentException("illegal buffer");
        // Everything after the message is the app id.
        appId.setArgValue(new String(plain, 20 + length, plain.length - 20 - length, StandardCharsets.UTF_8));
        return new String(plain, 20, length, StandardCharsets.UTF_8);
    }

    /**
     * Encrypts a message for the app id; the key is the EncodingAESKey's bytes.
     */
    static String aesEncrypt(String input, byte[] encodingAESKey, byte[] appId) throws Exception {
        byte[] key = aesKey(new String(encodingAESKey, StandardCharsets.US_ASCII));
        byte[] msg = input.getBytes(StandardCharsets.UTF_8);
        byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        int length = 16 + 4 + msg.length + appId.length;
        // The pad is always 1..32; a length already a multiple of 32 gets a full block. For
        // example, 16+4+5+18=43 gives a pad of 21 and 64 bytes. Multiples of 32 suit NoPadding's
        // 16-byte blocks.
        int pad = BLOCK - length % BLOCK;
        ByteBuffer plain = ByteBuffer.allocate(length + pad);
        plain.put(random).putInt(msg.length).put(msg).put(appId);
        for (int i = 0; i < pad; i++)
            plain.put((byte) pad);
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.array()));
    }

    private static byte[] aesKey(String encodingAESKey) {
        // 43 characters plus "=" make 44 Base64 characters, which decode to 32 bytes.
        return Base64.getDecoder().decode(encodingAESKey + "=");
    }

    private static Cipher cipher(int mode, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOfRange(key, 0, 16)));
        return cipher;
    }
}
