package cn.fenrovex.agp.platform.core.sqlbuilder;

import cn.fenrovex.agp.platform.core.data.ColumnFlags;
import cn.fenrovex.agp.platform.core.data.DataType;
import cn.fenrovex.agp.platform.core.data.IColumnInfo;

/**
 * Base of column definitions: derives the column kinds from the column's flags, data type and
 * expression.
 */
public abstract class BaseColumnInfo implements IColumnInfo {

    /**
     * Compares the whole flag value, so a value combining this flag with another bit does not
     * match.
     */
    private boolean flagIs(ColumnFlags flag) {
        ColumnFlags flags = getFlags();
        return flags != null && flags.getValue() == flag.getValue();
    }

    /**
     * A key column carries the Key bit (flags below ExtField combine as bits).
     */
    @Override
    public boolean isKeyColumn() {
        ColumnFlags flags = getFlags();
        return flags != null && flags.getValue() < ColumnFlags.ExtField.getValue() && flags.hasFlag(ColumnFlags.Key);
    }

    @Override
    public boolean isPassWordColumn() {
        return flagIs(ColumnFlags.Password);
    }

    public boolean isGeometryColumn() {
        // Either the flag or the data type is enough.
        return flagIs(ColumnFlags.Geometry) || getDataType() == DataType.Geometry;
    }

    /**
     * A calculated column whose value is an expression evaluated in SQL.
     */
    @Override
    public boolean isExpressColumn() {
        return false;
    }

    /**
     * A virtual column has no stored field: its value comes from its column expression.
     */
    @Override
    public boolean isVirtualColumn() {
        // A blank or whitespace-only expression counts as none.
        String exp = getColumnExpress();
        return exp != null && !exp.trim().isEmpty();
    }
}
