package cn.fenrovex.agp.platform.core.data;

/**
 * A column of a resource dictionary.
 */
public interface IResDictField extends IColumnInfo {

    IResDataDict getDataDict();

    String getCodetmplstr();

    /**
     * Boxed, so an unset length or precision can be null.
     */
    Short getLength();

    Byte getPrecision();

    boolean isGeometryColumn();
}
