/*
 * Keeps cache entries in a concurrent map keyed by text, each with an optional expiry time. Region
 * methods build the key "region.key" and use the same map as the plain Spring Cache methods, so
 * both views see the same entries. Expiry is lazy: an entry outlives its time until a read through
 * entry() finds it expired and removes it.
 */
package cn.fenrovex.agp.platform.core.cache;

import org.springframework.cache.support.SimpleValueWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory region cache with per-entry expiry, used when no ICacheManager bean exists.
 */
class MemoryRegionCache implements IRegionCache {

    /**
     * One shared cache named "default"; every fallback from ICacheManager.instance() sees the same
     * entries.
     */
    static final ICacheManager MANAGER = new ICacheManager() {
        private final MemoryRegionCache cache = new MemoryRegionCache("default");

        @Override
        public IRegionCache getDefaultCache() {
            return cache;
        }
    };

    private static final class Entry {
        final Object value;
        /**
         * Epoch milliseconds, 0 for no expiry; volatile because expire() changes it on an entry
         * other threads may read.
         */
        volatile long expireAt;

        Entry(Object value, long expireAt) {
            this.value = value;
            this.expireAt = expireAt;
        }

        boolean expired() {
            return expireAt > 0 && System.currentTimeMillis() >= expireAt;
        }
    }

    private final String name;
    private final Map<String, Entry> store = new ConcurrentHashMap<>();

    MemoryRegionCache(String name) {
        this.name = name;
    }

    private static String fullKey(String key, String region) {
        return region == null || region.isEmpty() ? key : region + "." + key;
    }

    private Entry entry(Object key) {
        if (key == null)
            return null;
        String k = key.toString();
        Entry e = store.get(k);
        if (e != null && e.expired()) {
            // Removes only if the key still maps to this entry, so a fresh put made meanwhile is
            // kept.
            store.remove(k, e);
            return null;
        }
        return e;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object getNativeCache() {
        return store;
    }

    @Override
    public ValueWrapper get(Object key) {
        Entry e = entry(key);
        return e == null ? null : new SimpleValueWrapper(e.value);
    }

    @Override
    public <T> T get(Object key, Class<T> type) {
        Entry e = entry(key);
        if (e == null || e.value == null)
            return null;
        // A stored null returns null for any type, a value of another type throws, and a null type
        // returns null.
        if (type != null && !type.isInstance(e.value))
            throw new IllegalStateException("Cached value is not of required type [" + type.getName() + "]: " + e.value);
        return type == null ? null : type.cast(e.value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> T get(Object key, Callable<T> valueLoader) {
        Entry e = entry(key);
        if (e != null)
            return (T) e.value;
        try {
            T value = valueLoader.call();
            put(key, value);
            return value;
        } catch (Exception ex) {
            throw new ValueRetrievalException(key, valueLoader, ex);
        }
    }

    @Override
    public void put(Object key, Object value) {
        store.put(key.toString(), new Entry(value, 0));
    }

    @Override
    public void evict(Object key) {
        if (key != null)
            store.remove(key.toString());
    }

    @Override
    public void clear() {
        store.clear();
    }

    @Override
    public void put(String key, Object value, String region) {
        put(key, value, region, null);
    }

    @Override
    public void put(String key, Object value, String region, Integer timeOut) {
        // Example: timeOut 30 gives now plus 30000 ms; the long literal keeps large timeouts from
        // overflowing int.
        long expireAt = timeOut == null || timeOut <= 0 ? 0 : System.currentTimeMillis() + timeOut * 1000L;
        store.put(fullKey(key, region), new Entry(value, expireAt));
    }

    @Override
    public <T> T get(String key, String region, Class<T> type) {
        return get((Object) fullKey(key, region), type);
    }

    @Override
    public void remove(String key, String region) {
        evict(fullKey(key, region));
    }

    @Override
    public void expire(String key, int seconds) {
        // Takes the full key, not key and region. A missing or expired entry is ignored, and
        // negative seconds count as 0, which expires the entry at once.
        Entry e = entry(key);
        if (e != null)
            e.expireAt = System.currentTimeMillis() + Math.max(seconds, 0) * 1000L;
    }

    @Override
    public List<Object> cacheKeys(String region) {
        // An empty region yields every live key.
        String prefix = region == null || region.isEmpty() ? "" : region + ".";
        List<Object> keys = new ArrayList<>();
        for (String k : store.keySet()) {
            if (k.startsWith(prefix) && entry(k) != null)
                keys.add(k);
        }
        return keys;
    }
}
