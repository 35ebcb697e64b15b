/*
 * Describes a resolved physical table; getTableName supplies the name used for renaming.
 */
package cn.fenrovex.agp.platform.express.translator;

public interface PhysicalTableInfo
{
    String getTableName();

    boolean hasField(String fieldName);

    boolean isBigTable();

    String getKeyFieldName();
}
