package cn.fenrovex.agp.platform.core.data;

/**
 * How a column refers to other data. The int code is what resource columns store as their
 * reference type.
 */
public enum ColumnRelation {
    None(0),
    ForeignKeyWithSingle(1),
    ForeignKeyWithMuti(2),
    DynamicForeignKeyWithSingle(3),
    DynamicForeignKeyWithMuti(4),
    StatusGroup(5),
    StatusGroupWithMuti(6),
    BusiStatusGroup(7),
    BusiStatusGroupWithMuti(8);

    /**
     * The stored code; renumbering a constant changes what existing stored reference types mean.
     */
    private final int value;

    ColumnRelation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
