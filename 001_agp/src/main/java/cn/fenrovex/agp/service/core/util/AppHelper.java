package cn.fenrovex.agp.service.core.util;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.service.model.sys.SysAppAuthCfg;
import cn.fenrovex.agp.service.model.sys.SysAppCfg;

/**
 * Application configuration lookups (cached), built on the SysAppCfg / SysAppAuthCfg statics.
 */
public class AppHelper {

    /**
     * Reads through the cache (second argument true), so a changed configuration may be seen only
     * once the cache is refreshed.
     */
    public static SysAppCfg getSysAppCfg(String appId) {
        return SysAppCfg.getSysAppCfg(appId, true);
    }

    public static SysAppAuthCfg getSysAppAuthCfg(String appId) {
        return SysAppAuthCfg.getSysAppAuthCfg(appId, true);
    }

    public static String getParentAppId(String appId) {
        return SysAppCfg.getParentAppId(appId);
    }

    /**
     * The parent app id carrying the branch suffix ("_BRH" + branch number) of the given id.
     */
    public static String getParentAppIdWithBrh(String appId) {
        if (appId == null)
            return null;
        String noBrno = AppContext.getAppIdNoBrno(appId);
        // Relies on getAppIdNoBrno returning a prefix of appId. Whatever it stripped from the end
        // is put back after the parent id; with nothing stripped the plain parent id comes back.
        String suffix = appId.length() > noBrno.length() ? appId.substring(noBrno.length()) : "";
        return getParentAppId(noBrno) + suffix;
    }

    /**
     * Password encryption mode of the app (its PAM_ENCRYPTTYPE parameter, parents included);
     * empty when not configured.
     */
    public static String getAppSecretMode(String appId) {
        StringBuilder secretMode = new StringBuilder();
        // The boolean result is ignored: a missing app or parameter leaves the builder empty, so
        // the mode is "".
        tryGetAppParamer(appId, "PAM_ENCRYPTTYPE", secretMode);
        return secretMode.toString();
    }

    /**
     * Appends the app parameter to builder; false when the app or the parameter is missing.
     */
    public static boolean tryGetAppParamer(String appId, String param, StringBuilder builder) {
        SysAppCfg app = getSysAppCfg(appId);
        // An app without settings counts as missing, so the builder is left untouched.
        if (app == null || app.getSettings() == null)
            return false;
        return app.tryGetParamer(param, builder);
    }
}
