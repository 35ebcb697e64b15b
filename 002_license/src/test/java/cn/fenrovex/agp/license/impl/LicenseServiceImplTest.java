/*
 * Tests the licence check of LicenseServiceImpl, each test in a Spring context of its own. start()
 * makes a new RSA key pair, puts its private key in the license.privatekey system property,
 * registers the test's ModelService as bean agpModelServiceImpl and makes crm the current app.
 * Each test then sets a saltcode and reads validateLicense(). stop() undoes the context, the
 * current app and the key property.
 */
package cn.fenrovex.agp.license.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.service.model.sys.SysAppCfg;

class LicenseServiceImplTest {

    /** The test's own model service: answers the app config with the licence the test sets. */
    public static class ModelService {
        /**
         * Static, so the bean Spring creates and the test methods see the same value; each test
         * sets it before calling the service.
         */
        static String saltcode;

        public SysAppCfg fetchSysAppCfg(String appId, String themeid, boolean cache) {
            SysAppCfg cfg = new SysAppCfg();
            cfg.setAppId(appId);
            cfg.setSaltcode(saltcode);
            return cfg;
        }
    }

    AnnotationConfigApplicationContext spring;
    KeyPair keys;

    @BeforeEach
    void start() throws Exception {
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        System.setProperty("runningmode", "release");
        // getEncoded() gives the private key in its PKCS#8 form, which is Base64 encoded into the
        // property.
        System.setProperty("license.privatekey", Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()));
        spring = new AnnotationConfigApplicationContext();
        spring.register(ContextManager.class);
        spring.registerBean("agpModelServiceImpl", ModelService.class);
        spring.refresh();
        AppContext.setCurrentAppId("crm", null);
    }

    @AfterEach
    void stop() {
        spring.close();
        AppContext.setCurrent(null);
        System.clearProperty("license.privatekey");
    }

    @Test
    void noLicenceConfiguredPasses() {
        // An empty saltcode stands for no configured licence, and the check must pass.
        ModelService.saltcode = "";
        assertTrue(new LicenseServiceImpl().validateLicense());
    }

    @Test
    void licenceThatDoesNotDecodeIsRefused() {
        // A fixed Base64 value, not produced with this run's key pair; the check must refuse it.
        ModelService.saltcode = "bm90IGEgbGljZW5jZQ==";
        assertFalse(new LicenseServiceImpl().validateLicense());
    }

    @Test
    void licenceForAnotherAppIsRefused() throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, keys.getPublic());
        // Encrypted with the public key, so the private key in the property can read it; the
        // licence is well formed but lists erp and hr, not the current app crm.
        byte[] code = rsa.doFinal("{\"appIds\":\"erp,hr\",\"mode\":\"infinite\"}".getBytes(StandardCharsets.UTF_8));
        ModelService.saltcode = Base64.getEncoder().encodeToString(code);
        assertFalse(new LicenseServiceImpl().validateLicense());
    }
}
