package cn.fenrovex.agp.module.mobile.wechat.util;

import cn.fenrovex.agp.platform.core.app.AppException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 小程序加密数据解密：encryptedData、iv 与 session_key 均为 Base64，AES-128-CBC，PKCS#7 填充
 */
public class DecryptUtil {

	/**
	 * The decrypted text (JSON); data that does not decrypt with the key throws AppException.
	 */
	public static String decrypt(String encryptedData, String iv, String sessionKey) {
		try {
			Base64.Decoder decoder = Base64.getDecoder();
			// The JCE name "PKCS5Padding" unpads AES's 16-byte blocks exactly as PKCS#7 does.
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// The decoded session key sets the AES key size, 16 bytes giving AES-128. An IV that
			// does not decode to 16 bytes fails here and becomes AppException.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(decoder.decode(sessionKey), "AES"),
					new IvParameterSpec(decoder.decode(iv)));
			return new String(cipher.doFinal(decoder.decode(encryptedData)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new AppException("解密小程序数据失败", e);
		}
	}
}
