/*
 * Tag that SelectBuilderWithAGPConfig.addColumn attaches to each Column, holding the column
 * metadata, the resolved field name and an optional output alias.
 */
package cn.fenrovex.agp.platform.express.builder;

import cn.fenrovex.agp.platform.core.data.IColumnInfo;
import cn.fenrovex.agp.platform.express.expression.Alias;

class FieldPartData{
    private IColumnInfo columnInfo;
    private String fieldName;
    /**
     * Set only when addColumn received a non-blank alias; otherwise null.
     */
    private Alias alias;

    public IColumnInfo getColumnInfo() {
        return columnInfo;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Alias getAlias() {
        return alias;
    }

    public void setColumnInfo(IColumnInfo columnInfo) {
        this.columnInfo = columnInfo;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setAlias(Alias alias) {
        this.alias = alias;
    }
}
