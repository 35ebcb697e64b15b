package cn.fenrovex.agp.service.core.util.encrypt;

import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * RSA with the platform's own key pair, for secrets sent by clients and stored passwords. The
 * pair comes from the settings "security.rsa.publickey" (Base64 X.509) and
 * "security.rsa.privatekey" (Base64 PKCS#8); without them a pair is generated for the life of
 * the process.
 */
public class HGRSAEncryUtil {
    private static final Logger log = LoggerFactory.getLogger(HGRSAEncryUtil.class);

    /**
     * Holds {public, private} as Base64 text. Volatile so the double-checked lock in keys()
     * publishes a complete array.
     */
    private static volatile String[] keys;

    public static String encrypt(String data) {
        return RSAEncryptUtil.encrypt(data, keys()[0]);
    }

    /**
     * Text that is not cipher text of this key pair (e.g. a password sent in plain) is returned
     * unchanged.
     */
    public static String decrypt(String data) {
        if (StringUtils.isBlank(data))
            return data;
        try {
            return RSAEncryptUtil.decrypt(data, keys()[1]);
        } catch (RuntimeException e) {
            // Any failure (bad Base64, wrong key or bad padding) returns the input, so callers
            // cannot tell plain text from a failed decryption.
            return data;
        }
    }

    private static String[] keys() {
        if (keys == null) {
            synchronized (HGRSAEncryUtil.class) {
                if (keys == null) {
                    String publicKey = ConfigManager.getProperty("security.rsa.publickey");
                    String privateKey = ConfigManager.getProperty("security.rsa.privatekey");
                    // Both keys must be set. If either is missing, a new pair replaces both, and
                    // text encrypted before a restart can no longer be decrypted.
                    if (StringUtils.isBlank(publicKey) || StringUtils.isBlank(privateKey)) {
                        log.warn("security.rsa.publickey/privatekey not set, using a key pair generated for this process");
                        KeyPair pair = generate();
                        publicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
                        privateKey = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
                    }
                    // Assigned only once both keys are ready, so other threads never see half a
                    // pair.
                    keys = new String[]{publicKey, privateKey};
                }
            }
        }
        return keys;
    }

    private static KeyPair generate() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
