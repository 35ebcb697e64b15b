package cn.fenrovex.agp.platform.core.cache;

import cn.fenrovex.agp.platform.core.ioc.ContextManager;

/**
 * Gives the application's region cache. A bean implementing this interface is used when there is
 * one; otherwise an in-memory cache.
 */
public interface ICacheManager {

    IRegionCache getDefaultCache();

    static ICacheManager instance() {
        // The lookup runs on every call. The fallback is a single in-memory cache shared by the
        // whole process.
        ICacheManager manager = ContextManager.findOne(ICacheManager.class);
        return manager != null ? manager : MemoryRegionCache.MANAGER;
    }
}
