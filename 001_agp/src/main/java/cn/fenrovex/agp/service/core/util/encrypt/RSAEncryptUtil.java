/*
 * Encrypts UTF-8 text with an RSA public key and decrypts it with the matching private key,
 * splitting the data into blocks so input longer than one RSA block works. decodeKey parses the
 * keys and blockSize gives the block length. doBlocks runs one doFinal per block and joins the
 * results, and encrypt returns those joined blocks as Base64.
 */
package cn.fenrovex.agp.service.core.util.encrypt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA/ECB/PKCS1Padding in blocks, so text of any length fits. encrypt takes a Base64 X.509
 * public key, decrypt a Base64 PKCS#8 private key; the cipher text is Base64.
 */
public class RSAEncryptUtil {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    public static String encrypt(String data, String publicKey) {
        if (data == null)
            return null;
        try {
            RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(decodeKey(publicKey)));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 padding takes 11 bytes of each block, so a 2048-bit key with 256-byte blocks
            // encrypts 245 plain bytes per block: 600 bytes become blocks of 245, 245 and 110,
            // giving 768 bytes of cipher text.
            byte[] out = doBlocks(cipher, data.getBytes(StandardCharsets.UTF_8), blockSize(key) - 11);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("RSA encrypt failed", e);
        }
    }

    public static String decrypt(String data, String privateKey) {
        if (data == null)
            return null;
        try {
            RSAPrivateKey key = (RSAPrivateKey) KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(decodeKey(privateKey)));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key);
            // Each cipher block is exactly the modulus length, so decryption steps through the
            // input in full chunks of that size, such as 256 bytes for a 2048-bit key; an empty
            // input skips the loop and gives empty text.
            byte[] out = doBlocks(cipher, Base64.getMimeDecoder().decode(data), blockSize(key));
            return new String(out, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("RSA decrypt failed", e);
        }
    }

    private static byte[] decodeKey(String key) {
        if (key == null || key.trim().isEmpty())
            throw new IllegalArgumentException("RSA needs a key");
        // PEM armour and line breaks are allowed around the Base64 body
        String body = key.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return Base64.getDecoder().decode(body);
    }

    private static int blockSize(RSAKey key) {
        // Rounds the bit length up to whole bytes, e.g. 2048 bits give 256 bytes.
        return (key.getModulus().bitLength() + 7) / 8;
    }

    private static byte[] doBlocks(Cipher cipher, byte[] input, int block) throws GeneralSecurityException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < input.length; offset += block) {
            out.writeBytes(cipher.doFinal(input, offset, Math.min(block, input.length - offset)));
        }
        return out.toByteArray();
    }
}
