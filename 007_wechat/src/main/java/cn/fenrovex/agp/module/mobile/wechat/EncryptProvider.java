/*
 * Hashes a string with SHA-1 after encoding it in the given charset and returns the digest as hex
 * text built by ByteUtil.
 */
package cn.fenrovex.agp.module.mobile.wechat;

import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.ByteUtil;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class EncryptProvider {
    private static final Logger logger = LoggerFactory.getLogger(EncryptProvider.class);
    public static String sha1(String content , Charset charset)
    {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(content.getBytes(charset));
            return ByteUtil.byte2HexString(md.digest(), false);
        } catch (Exception ex) {
            // Any failure, including null content, is logged and ends in a null result instead of
            // an exception.
            logger.error(ex.getMessage(), ex);
            return null;
        }
    }
}
