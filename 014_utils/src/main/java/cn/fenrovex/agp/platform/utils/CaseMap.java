package cn.fenrovex.agp.platform.utils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Map whose String keys match ignoring case. Entries keep insertion order and the spelling of
 * the key first put; non-String keys behave as in LinkedHashMap.
 */
public class CaseMap<K, V> extends LinkedHashMap<K, V> {
    private static final long serialVersionUID = 1L;

    // lower-cased key -> stored key
    private HashMap<String, K> keyIndex = new HashMap<>();

    public CaseMap() {
        super();
    }

    /**
     * putAll goes through put, so the copied String keys are indexed.
     */
    public CaseMap(Map<? extends K, ? extends V> m) {
        super();
        if (m != null) {
            putAll(m);
        }
    }

    private static String lower(String key) {
        return key.toLowerCase(Locale.ROOT);
    }

    /**
     * The stored key matching key (ignoring case for Strings), or key itself when none is stored.
     * An index entry left behind by removal through a view is checked and skipped.
     */
    private Object storedKey(Object key) {
        if (key instanceof String) {
            K k = keyIndex.get(lower((String) key));
            // Removing through keySet(), entrySet() or an iterator skips remove(Object) and leaves
            // stale index entries, so the map itself must still hold the key.
            if (k != null && super.containsKey(k)) {
                return k;
            }
        }
        return key;
    }

    @Override
    public V get(Object key) {
        return super.get(storedKey(key));
    }

    @Override
    public V getOrDefault(Object key, V defaultValue) {
        return super.getOrDefault(storedKey(key), defaultValue);
    }

    @Override
    public boolean containsKey(Object key) {
        return super.containsKey(storedKey(key));
    }

    /**
     * The key to store under: the matching stored key, or key itself, which is then indexed.
     */
    @SuppressWarnings("unchecked")
    private K keyFor(K key) {
        K k = (K) storedKey(key);
        // Only a key not yet stored is indexed, so put("Name") followed by put("NAME") keeps
        // "Name" as the stored spelling. A stale entry is overwritten here.
        if (k instanceof String && !super.containsKey(k)) {
            keyIndex.put(lower((String) k), k);
        }
        return k;
    }

    @Override
    public V put(K key, V value) {
        return super.put(keyFor(key), value);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        for (Map.Entry<? extends K, ? extends V> e : m.entrySet()) {
            put(e.getKey(), e.getValue());
        }
    }

    @Override
    public V putIfAbsent(K key, V value) {
        return super.putIfAbsent(keyFor(key), value);
    }

    @Override
    public V computeIfAbsent(K key, Function<? super K, ? extends V> mappingFunction) {
        // The key is indexed even if the function returns null and nothing is stored; storedKey
        // skips that entry later.
        return super.computeIfAbsent(keyFor(key), mappingFunction);
    }

    @Override
    public V compute(K key, BiFunction<? super K, ? super V, ? extends V> remappingFunction) {
        return super.compute(keyFor(key), remappingFunction);
    }

    @Override
    public V merge(K key, V value, BiFunction<? super V, ? super V, ? extends V> remappingFunction) {
        return super.merge(keyFor(key), value, remappingFunction);
    }

    @Override
    @SuppressWarnings("unchecked")
    public V computeIfPresent(K key, BiFunction<? super K, ? super V, ? extends V> remappingFunction) {
        // These never add a key, so they only look up the stored spelling and index nothing.
        return super.computeIfPresent((K) storedKey(key), remappingFunction);
    }

    @Override
    @SuppressWarnings("unchecked")
    public V replace(K key, V value) {
        return super.replace((K) storedKey(key), value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean replace(K key, V oldValue, V newValue) {
        return super.replace((K) storedKey(key), oldValue, newValue);
    }

    @Override
    public boolean remove(Object key, Object value) {
        return super.remove(storedKey(key), value);
    }

    @Override
    public V remove(Object key) {
        // The index entry is dropped only when the key is actually present.
        Object k = storedKey(key);
        if (k instanceof String && super.containsKey(k)) {
            keyIndex.remove(lower((String) k));
        }
        return super.remove(k);
    }

    @Override
    public void clear() {
        super.clear();
        keyIndex.clear();
    }
}
