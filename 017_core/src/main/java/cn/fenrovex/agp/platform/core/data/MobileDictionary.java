package cn.fenrovex.agp.platform.core.data;

import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.RefObject;

/**
 * The argument dictionary passed between client and services: a map from names to values whose
 * keys match ignoring case.
 */
public class MobileDictionary extends CaseMap<String, Object> {
    private static final long serialVersionUID = 1L;

    public MobileDictionary() {
        super();
    }

    /**
     * @param ignoreCase keys match ignoring case; this dictionary always does, so the flag only
     *                   states that intent at the call site
     */
    public MobileDictionary(boolean ignoreCase) {
        super();
    }

    /**
     * Sets the value under the key (replacing an existing one).
     */
    public void add(String key, Object value) {
        // Puts through the case-insensitive map, so a key differing only in case replaces the
        // existing entry.
        put(key, value);
    }

    /**
     * Puts the value under key into value; false (and value set to null) when the key is absent.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public boolean tryGetValue(String key, RefObject value) {
        // containsKey is checked first, so a key stored with a null value still returns true.
        if (containsKey(key)) {
            value.argValue = get(key);
            return true;
        }
        // Cleared on a miss, so a reused holder never keeps an earlier value.
        value.argValue = null;
        return false;
    }

    /**
     * The value under key converted to clazz; null when absent.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> clazz) {
        return (T) Convert.toObject(get(key), clazz);
    }

    public Iterable<String> getKeySet() {
        return keySet();
    }
}
