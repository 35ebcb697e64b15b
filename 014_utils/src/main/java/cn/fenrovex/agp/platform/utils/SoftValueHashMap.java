/*
 * Keeps a map whose values the garbage collector may reclaim when memory runs low. Each value is
 * wrapped in a SoftValue registered with one shared queue. get, put, remove, size and entrySet
 * first drain that queue, so entries whose value was reclaimed leave the inner HashMap.
 * containsKey and computeIfAbsent go through get and put, and all public methods synchronize on
 * the map instance, which guards both the HashMap and the queue.
 */
package cn.fenrovex.agp.platform.utils;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * HashMap whose values are softly reachable: the collector may drop a value under memory
 * pressure, and its entry then disappears. Access is synchronized.
 */
public class SoftValueHashMap<K, V> extends AbstractMap<K, V> {

    private static class SoftValue<K, V> extends SoftReference<V> {
        /**
         * Kept in the reference so expunge can still find the map entry after the value itself has
         * been cleared.
         */
        final K key;

        SoftValue(K key, V value, ReferenceQueue<? super V> queue) {
            super(value, queue);
            this.key = key;
        }
    }

    private final Map<K, SoftValue<K, V>> map = new HashMap<>();
    private final ReferenceQueue<V> queue = new ReferenceQueue<>();

    public SoftValueHashMap() {
    }

    // drops entries whose value was collected
    @SuppressWarnings("unchecked")
    private void expunge() {
        SoftValue<K, V> ref;
        while ((ref = (SoftValue<K, V>) queue.poll()) != null) {
            // Removes only if the entry still holds this very reference; after put replaces a
            // key's value, the old reference can still arrive on the queue and must not delete the
            // newer entry.
            if (map.get(ref.key) == ref)
                map.remove(ref.key);
        }
    }

    @Override
    public synchronized V get(Object key) {
        expunge();
        SoftValue<K, V> ref = map.get(key);
        // A value can be reclaimed after expunge has run, so a cleared reference still yields null
        // here.
        return ref == null ? null : ref.get();
    }

    @Override
    public synchronized boolean containsKey(Object key) {
        // A key whose value was reclaimed, or that was put with a null value, counts as absent.
        return get(key) != null;
    }

    @Override
    public synchronized V put(K key, V value) {
        expunge();
        SoftValue<K, V> old = map.put(key, new SoftValue<>(key, value, queue));
        return old == null ? null : old.get();
    }

    @Override
    public synchronized V computeIfAbsent(K key, Function<? super K, ? extends V> mappingFunction) {
        V v = get(key);
        if (v == null) {
            v = mappingFunction.apply(key);
            // A null result is not stored, so the mapping function runs again on the next call for
            // this key.
            if (v != null)
                put(key, v);
        }
        return v;
    }

    @Override
    public synchronized V remove(Object key) {
        expunge();
        SoftValue<K, V> old = map.remove(key);
        return old == null ? null : old.get();
    }

    @Override
    public synchronized void clear() {
        map.clear();
        // The queued references belong to entries that clear has just removed, so they are
        // discarded rather than expunged later.
        while (queue.poll() != null) {
            // drain
        }
    }

    @Override
    public synchronized int size() {
        expunge();
        return map.size();
    }

    /**
     * A snapshot of the entries whose values are still reachable.
     */
    @Override
    public synchronized Set<Entry<K, V>> entrySet() {
        expunge();
        Set<Entry<K, V>> entries = new LinkedHashSet<>();
        for (Map.Entry<K, SoftValue<K, V>> e : map.entrySet()) {
            // Each value is read once into v, so one reclaimed after expunge is skipped instead of
            // being copied as null.
            V v = e.getValue().get();
            if (v != null)
                entries.add(new SimpleEntry<>(e.getKey(), v));
        }
        return entries;
    }
}
