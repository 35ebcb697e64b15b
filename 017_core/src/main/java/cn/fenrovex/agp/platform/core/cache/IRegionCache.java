package cn.fenrovex.agp.platform.core.cache;

import org.springframework.cache.Cache;

import java.util.List;

/**
 * A Spring cache with regions and expiry. An entry of a region is stored under the full key
 * "&lt;region&gt;.&lt;key&gt;" (just the key when the region is empty); timeouts are in seconds.
 */
public interface IRegionCache extends Cache {

    /**
     * Same region and key rules as the timeout form below.
     */
    void put(String key, Object value, String region);

    /**
     * Stores with a timeout in seconds; null or 0 or less means no expiry.
     */
    void put(String key, Object value, String region, Integer timeOut);

    <T> T get(String key, String region, Class<T> type);

    /**
     * The entry is found by the same full key that put builds from key and region.
     */
    void remove(String key, String region);

    /**
     * Lets the entry of the full key expire after the given seconds.
     */
    void expire(String key, int seconds);

    /**
     * The full keys of the entries of a region.
     */
    List<Object> cacheKeys(String region);
}
