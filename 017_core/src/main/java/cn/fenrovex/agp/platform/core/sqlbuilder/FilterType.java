package cn.fenrovex.agp.platform.core.sqlbuilder;

/**
 * The operator of a filter part. The int code is what filter parts carry (e.g. 4 = In with a
 * comma separated value list, 2 = a raw SQL expression).
 */
public enum FilterType {
    /**
     * The codes are not contiguous. Lookup goes by code, never by ordinal.
     */
    Equal(1),
    Express(2),
    In(4);

    private final int value;

    FilterType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with the given code; null for null or an unknown code.
     */
    public static FilterType valueOf(Integer value) {
        // The comparison below unboxes value, so null must be caught first to avoid a
        // NullPointerException.
        if (value == null) {
            return null;
        }
        for (FilterType t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        return null;
    }
}
