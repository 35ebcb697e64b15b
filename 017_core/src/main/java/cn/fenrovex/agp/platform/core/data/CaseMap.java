package cn.fenrovex.agp.platform.core.data;

import java.util.Map;

/**
 * The case-insensitive map of platform.utils, usable as a property source (for instance as the
 * row type of a query).
 */
public class CaseMap<K, V> extends cn.fenrovex.agp.platform.utils.CaseMap<K, V> implements IPropertyValueProvider {
    /**
     * Adds no state or methods; it differs from the parent only by the interface.
     */
    private static final long serialVersionUID = 1L;

    public CaseMap() {
        super();
    }

    public CaseMap(Map<? extends K, ? extends V> m) {
        super(m);
    }
}
