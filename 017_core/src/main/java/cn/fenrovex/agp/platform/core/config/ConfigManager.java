package cn.fenrovex.agp.platform.core.config;

import cn.fenrovex.agp.platform.core.ioc.ContextManager;

import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Application settings. Keys are read from the Spring Environment once Spring has started;
 * before that from system properties and application.properties (classpath, then working dir).
 * A named configuration "x" also reads the settings file x.properties (in config/ or the root of
 * the working dir or the classpath), then falls back to the keys "x.&lt;key&gt;" and "&lt;key&gt;".
 */
public class ConfigManager {

    /**
     * A group of settings.
     */
    public interface IConfiguration {
        String get(String key);
    }

    /**
     * Loaded lazily. Two threads may both load it, and either result is kept; both come from the
     * same files.
     */
    private static volatile Properties bootProperties;
    private static final Map<String, IConfiguration> configurations = new ConcurrentHashMap<>();

    /**
     * Reads global keys, with no application or file prefix.
     */
    private static final IConfiguration defaultConfiguration = ConfigManager::getProperty;

    /**
     * Null until the Spring context is available, which is why boot properties are used before
     * that.
     */
    private static Environment getEnvironment() {
        ApplicationContext context = ContextManager.getContext();
        return context == null ? null : context.getEnvironment();
    }

    private static Properties getBootProperties() {
        Properties p = bootProperties;
        if (p == null) {
            p = loadProperties("application");
            bootProperties = p;
        }
        return p;
    }

    /**
     * Reads name.properties from the classpath (root and config/), then from the working dir
     * (root and config/); later files override earlier ones.
     */
    private static Properties loadProperties(String name) {
        Properties p = new Properties();
        String file = name + ".properties";
        ClassLoader loader = ConfigManager.class.getClassLoader();
        // The classpath root is read before config/ and the working dir after both. Keys from a
        // later file replace earlier ones, so the working dir's config/ wins. Unreadable files are
        // skipped without error.
        for (String res : new String[]{file, "config/" + file}) {
            try (InputStream in = loader.getResourceAsStream(res)) {
                if (in != null) {
                    try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        p.load(r);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        for (String path : new String[]{file, "config" + File.separator + file}) {
            File f = new File(path);
            if (f.isFile()) {
                try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
                    p.load(r);
                } catch (Exception ignored) {
                }
            }
        }
        return p;
    }

    /**
     * The value of a key; null when it is not set.
     */
    public static String getProperty(String key) {
        if (key == null)
            return null;
        Environment env = getEnvironment();
        // Once there is a context, only the Environment answers; this method no longer reads the
        // boot files.
        if (env != null)
            return env.getProperty(key);
        String v = System.getProperty(key);
        return v != null ? v : getBootProperties().getProperty(key);
    }

    /**
     * The value of "&lt;appId&gt;.&lt;key&gt;", falling back to the global key; a null appId reads the
     * global key.
     */
    public static String getProperty(String appId, String key) {
        if (appId != null && !appId.isEmpty()) {
            // For appId "crm" and key "db.url", "crm.db.url" is tried first, then "db.url". An
            // empty appId acts like null.
            String v = getProperty(appId + "." + key);
            if (v != null)
                return v;
        }
        return getProperty(key);
    }

    public static String getPropertyValue(String key, String defaultValue) {
        String v = getProperty(key);
        return v == null ? defaultValue : v;
    }

    /**
     * True when the setting runningmode is "release" (any case).
     */
    public static boolean isRelease() {
        // An unset runningmode gives false.
        return "release".equalsIgnoreCase(getProperty("runningmode"));
    }

    /**
     * The named configuration (see the class comment).
     */
    public static IConfiguration configuration(String name) {
        // Each name's file is read once and kept for the process, so later edits to it are not
        // seen; the fallback keys are read live. configuration("mail").get("host") tries host in
        // mail.properties, then "mail.host", then "host". A null name throws NullPointerException
        // from ConcurrentHashMap.
        return configurations.computeIfAbsent(name, n -> {
            Properties file = loadProperties(n);
            return key -> {
                String v = file.getProperty(key);
                if (v == null)
                    v = getProperty(n + "." + key);
                return v != null ? v : getProperty(key);
            };
        });
    }

    /**
     * The application's own settings.
     */
    public static IConfiguration defaultConfig() {
        return defaultConfiguration;
    }
}
