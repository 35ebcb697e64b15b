/*
 * Declares setting up memory caching from a config path and key, and starting a config manager.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.service.model.map.StatusResult;

public interface MapServerManager {
    StatusResult initMemoryCaching(String configPath, String key);
    boolean startConfigManager(String arg);
}
