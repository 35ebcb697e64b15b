/*
 * Routes string encryption and decryption to per-algorithm helpers, using an EncryptType resolved
 * from an integer code, a name or the enum itself. A null type or None returns the input
 * unchanged. The digest types MD5, SHA1 and HmacSha256 only encrypt, producing a hex digest with
 * encodeKey.
 */
package cn.fenrovex.agp.service.core.util;

import cn.fenrovex.agp.service.core.util.encrypt.AESEncryptUtil;
import cn.fenrovex.agp.service.core.util.encrypt.Base64Util;
import cn.fenrovex.agp.service.core.util.encrypt.DESEncryptUtil;
import cn.fenrovex.agp.service.core.util.encrypt.DigestUtil;
import cn.fenrovex.agp.service.core.util.encrypt.EncryptType;
import cn.fenrovex.agp.service.core.util.encrypt.RSAEncryptUtil;

public class EncryptHelper {

  public static String encrypt(Integer type, String message, String encodeKey) {
    // A null code returns message before conversion, so valOf never receives null.
    if (type == null) return message;
    return EncryptHelper.encrypt(EncryptType.valOf(type), message, encodeKey);
  }

  public static String encrypt(String type, String message, String encodeKey) {
    return EncryptHelper.encrypt(EncryptType.strValOf(type), message, encodeKey);
  }

  public static String encrypt(EncryptType encryptType, String message, String encodeKey) {
    if (encryptType == null || encryptType == EncryptType.None) return message;
    switch (encryptType) {
      case Base64:
        // Base64 ignores encodeKey; every other case passes it through as the key or salt.
        return Base64Util.encode(message);
      case MD5:
        return DigestUtil.getMd5Hex(message, encodeKey);
      case SHA1:
        return DigestUtil.getSha1Hex(message, encodeKey);
      case DES:
        return DESEncryptUtil.encrypt(message, encodeKey);
      case AES:
        return AESEncryptUtil.encrypt(message, encodeKey);
      case RSA:
        return RSAEncryptUtil.encrypt(message, encodeKey);
      case HmacSha256:
        return DigestUtil.getHMacSha256Hex(message, encodeKey);
      default:
        // Any enum constant without a case yields null.
        return null;
    }
  }

  /**
   * Takes the type only as a name. HmacSha256 has no case here, so it falls to default and returns
   * null, while MD5 and SHA1 throw.
   */
  public static String decrypt(String type, String cipher, String key) {
    EncryptType encryptType = EncryptType.strValOf(type);
    if (encryptType == null || encryptType == EncryptType.None) return cipher;
    switch (encryptType) {
      case Base64:
        // The decoded bytes become a String using the platform default charset.
        return new String(Base64Util.decode(cipher));
      case MD5:
        throw new RuntimeException("can not decryptType : " + EncryptType.MD5);
      case SHA1:
        throw new RuntimeException("can not decryptType : " + EncryptType.SHA1);
      case DES:
        return DESEncryptUtil.decrypt(cipher, key);
      case AES:
        return AESEncryptUtil.decrypt(cipher, key);
      case RSA:
        return RSAEncryptUtil.decrypt(cipher, key);
      default:
        return null;
    }
  }
}
