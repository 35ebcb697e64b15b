package cn.fenrovex.agp.platform.core.sqlbuilder;

/**
 * How a column's value is fetched into a select.
 */
public enum ColumnFetchValueType {
    /** the stored field as it is */
    RawField
}
