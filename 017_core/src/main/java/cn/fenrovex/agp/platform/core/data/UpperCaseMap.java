package cn.fenrovex.agp.platform.core.data;

import java.util.Locale;

/**
 * A row map that stores its keys upper-cased (for databases that report lower-case column
 * names); lookups ignore case.
 */
public class UpperCaseMap extends CaseMap<String, Object> {
    private static final long serialVersionUID = 1L;

    public UpperCaseMap() {
        super();
    }

    @Override
    public Object put(String key, Object value) {
        // Only writes are normalized; a null key stays null, and with ROOT "id" becomes "ID" in
        // any locale.
        return super.put(key == null ? null : key.toUpperCase(Locale.ROOT), value);
    }
}
