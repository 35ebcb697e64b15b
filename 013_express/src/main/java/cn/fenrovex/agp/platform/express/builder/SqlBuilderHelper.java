/*
 * Static helpers that choose the SQL names for columns and tables from metadata and decide whether
 * a column needs an extra display field.
 */
package cn.fenrovex.agp.platform.express.builder;

import cn.fenrovex.agp.platform.core.data.ColumnRelation;
import cn.fenrovex.agp.platform.core.data.IColumnInfo;
import cn.fenrovex.agp.platform.core.data.IColumnInfoOwner;
import cn.fenrovex.agp.platform.utils.StringUtils;

public class SqlBuilderHelper {
    /**
     * The storage name wins when it is non-empty: storage "usr_name" with column "userName" gives
     * "usr_name", while an empty storage name gives "userName".
     */
    public static String getFieldName(IColumnInfo column) {
        return StringUtils.isEmpty(column.getStorageName()) ? column.getColumnName() : column.getStorageName();
    }

    /**
     * Tables follow the same rule: the storage name, or the view name when the storage name is
     * empty.
     */
    public static String getTableName(IColumnInfoOwner dict) {
        return StringUtils.isEmpty(dict.getStorageName()) ? dict.getViewName() : dict.getStorageName();
    }

    /**
     * Key columns and ColumnRelation.None never need a display field; only the relation kinds
     * listed below do.
     */
    public static boolean needDisplayField(IColumnInfo column) {
        if ((column.getRelation() == ColumnRelation.None) || column.isKeyColumn()) return false;
        switch (column.getRelation()) {
            case ForeignKeyWithSingle:   //关联
            case ForeignKeyWithMuti:    //多关联
            case DynamicForeignKeyWithSingle:    //动态关联
            case DynamicForeignKeyWithMuti: //动态多关联
            case StatusGroup:    //状态类型
            case StatusGroupWithMuti:    //状态类型多关联
            case BusiStatusGroup: //业务流关联
            case BusiStatusGroupWithMuti:    //业务流多关联
                return true;
            default:
                return false;
        }
    }
}
