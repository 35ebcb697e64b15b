package cn.fenrovex.agp.module.datasource.impl.webservice;

import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.Map;

/**
 * Reads a connection value of an MQ manager: from the caller's configuration, else from the
 * setting of the same key, else the default.
 */
class MQSettings {

    static String get(Map config, String key, String defaultValue) {
        Object v = config == null ? null : config.get(key);
        // Blank values and the text "null" count as unset. The fallback setting has the same key
        // as the config entry, e.g. "url". Callers pass the prefixed setting, such as
        // activemq.url, as the default.
        if (v != null && StringUtils.isNotBlank(v.toString()) && !"null".equals(v.toString()))
            return v.toString();
        return ConfigManager.getPropertyValue(key, defaultValue);
    }
}
