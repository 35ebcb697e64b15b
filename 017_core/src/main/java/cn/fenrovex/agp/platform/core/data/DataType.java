package cn.fenrovex.agp.platform.core.data;

/**
 * Column data types. The int code is what column definitions and filters carry; valueOf(Integer)
 * turns it back into the constant.
 */
public enum DataType {
    Binary(1),
    Byte(2),
    Date(5),
    DateTime(6),
    Decimal(7),
    Double(8),
    Guid(9),
    Int16(10),
    Int32(11),
    Int64(12),
    String(16),
    Geometry(30);

    /**
     * The codes are not contiguous, so ordinal() is not the code; only getValue gives it.
     */
    private final int value;

    DataType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with the given code; null for null or an unknown code.
     */
    public static DataType valueOf(Integer value) {
        if (value == null) {
            return null;
        }
        // Linear scan over the constants; the null check above makes the Integer unboxing here
        // safe.
        for (DataType t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        return null;
    }
}
