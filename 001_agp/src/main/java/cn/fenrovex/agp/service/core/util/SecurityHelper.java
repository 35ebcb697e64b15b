/*
 * Protects values for the current app in two ways. encode and decode pass text through
 * HGRSAEncryUtil, while encodeSecret and decodeSecret protect passwords with a scheme picked by a
 * mode string that defaults to the app's configured mode. The reversible pair skips work for mini
 * apps and for null input. Mode 1 and the fallback branch have matching decode paths; modes 2 and
 * 3 produce MD5 digests that cannot be turned back into the password.
 */
package cn.fenrovex.agp.service.core.util;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.ByteUtil;
import cn.fenrovex.agp.platform.utils.CryptoTools;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.util.encrypt.HGRSAEncryUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 数据安全辅助类 统一加密解密参数
 */
public class SecurityHelper {
    static Logger log = LoggerFactory.getLogger(SecurityHelper.class);

    /**
     * 获取密码加密模式
     *
     * @return
     */
    public static String getSecretMode() {
        // 使用配置文件加密模式
        return AppHelper.getAppSecretMode(AppContext.getCurrentAppId());
    }

    /**
     * 加密对象
     *
     * @param str 明文
     * @return 加密密文
     */
    public static String encode(String str) {
        // Mini apps get the value back unchanged, so their stored values are plain text and decode
        // has to make the same check to stay symmetric.
        if (AppContext.isCurrentMiniApp()) {
            return str;
        }

        if (str == null) {
            return null;
        }

        return HGRSAEncryUtil.encrypt(str);
    }

    /**
     * 解密对象
     *
     * @param str 加密密文
     * @return 明文
     */
    public static String decode(String str) {
        if (AppContext.isCurrentMiniApp()) {
            return str;
        }

        if (str == null) {
            return null;
        }
        return HGRSAEncryUtil.decrypt(str);
    }

    // 密码加密相关内容

    private static final String strKey = "_hangar_";
    /**
     * encodeSecret and decodeSecret share this key and IV, so a value encoded under one pair can
     * only be decoded with the same pair.
     */
    private static final String strIV = "@@hangar";

    public static String encodeSecret(String passWord) {
        return encodeSecret(passWord, null);
    }

    public static String encodeSecret(String passWord, String secretMode) {

        // Blank passwords, including null, map to an empty string rather than being encoded.
        if (StringUtils.isBlank(passWord)) {
            return "";
        }

        // A null mode means the mode configured for the current app id is used.
        if (secretMode == null) {
            // 使用配置
            secretMode = SecurityHelper.getSecretMode();
        }

        // 数字签名算法（MD5和SHA）  
        // 信息摘要是安全的单向哈希函数，它接收任意大小的数据，输出固定长度的哈希值。  
        // 摘要与消息是一一对应的。摘要主要用于保证信息在传输过程中的完整性方面，对信息进行加密处理。  
        if (secretMode.equals("1")) {
            return ByteUtil.Crpyt(passWord);
        } else if (secretMode.equals("2")) {
            byte[] bytValue = new byte[]{};
            String encodeStr = "";
            try {
                bytValue = passWord.getBytes("UTF8");
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                // The digest is turned into hex and upper-cased below; if UTF-8 or MD5 is
                // unavailable, the exception is only printed and the empty string is returned.
                encodeStr = ByteUtil.byte2HexString(md5.digest(bytValue), false);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();

            }
            return encodeStr.toUpperCase();
        } else if (secretMode.equals("3")) {
            // Mode 3 returns the lowercase hex MD5 produced by commons-codec.
            return DigestUtils.md5Hex(passWord);
        } else {
            // Any other mode, including an unknown value, uses CryptoTools; a failure is logged
            // and yields an empty string.
            try {
                CryptoTools crypt = new CryptoTools(strKey, strIV);
                return crypt.encode(passWord);
            } catch (Exception e) {
                log.error(e);
            }
            return "";
        }
    }


    public static String decodeSecret(String passWord) {
        return decodeSecret(passWord, null);
    }


    public static String decodeSecret(String passWord, String secretMode) {
        if (StringUtils.isBlank(passWord)) {
            // Unlike encodeSecret, a blank input is returned as it is, so null stays null.
            return passWord;
        }

        if (secretMode == null) {
            // 使用配置
            secretMode = SecurityHelper.getSecretMode();
        }

        if (secretMode.equals("1")) {
            return ByteUtil.UnCrpyt(passWord);
        } else if (secretMode.equals("2")) {
            return passWord; // MD5 不能密码回复 
        } else {
            // Every mode other than 1 and 2 is decoded with CryptoTools, using the same key and IV
            // as encodeSecret.
            try {
                CryptoTools crypt = new CryptoTools(strKey, strIV);
                return crypt.decode(passWord);
            } catch (Exception e) {
                log.error(e);
            }
            return "";
        }
    }

}
