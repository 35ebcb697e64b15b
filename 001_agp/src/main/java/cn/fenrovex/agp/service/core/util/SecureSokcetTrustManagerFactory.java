package cn.fenrovex.agp.service.core.util;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Checks the trust managers a TrustManagerFactory produced before they go into an SSLContext.
 */
public class SecureSokcetTrustManagerFactory {

    /**
     * Keeps the X509 trust managers only, so the context never falls back to a permissive or
     * unknown kind; fails when there is none.
     */
    public static TrustManager[] getTrustManagers(TrustManager[] trustManagers) {
        List<TrustManager> list = new ArrayList<>();
        if (trustManagers != null) {
            for (TrustManager tm : trustManagers) {
                // Kept managers stay in the order the factory gave them.
                if (tm instanceof X509TrustManager)
                    list.add(tm);
            }
        }
        // Null and empty input fail as well, so callers never get an empty array.
        if (list.isEmpty())
            throw new IllegalStateException("no X509 trust manager available");
        return list.toArray(new TrustManager[0]);
    }
}
