/*
 * Tag that SelectBuilderWithAGPConfig.addTable stores on each table item. It holds the table name,
 * the key field, the source dictionary or data source, and the parsed fixed filters for that
 * table.
 */
package cn.fenrovex.agp.platform.express.builder;

import cn.fenrovex.agp.platform.core.data.IDataSourceInfo;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.express.expression.Expression;

import java.util.ArrayList;
import java.util.List;

class TablePartData {
    private String tableName;
    private String keyFieldName;
    private IResDataDict dict;
    private IDataSourceInfo dataSourceInfo;
    /**
     * Null until the first non-null filter is added.
     */
    private List<Expression> dynamicFilter;

    /**
     * Null filters are skipped, and handleCondExpress returns null for filters with <# and #>
     * markers, so those never reach this list.
     */
    public void addDynamicFilter(Expression filter) {
        if (filter == null) {
            return;
        }
        if (this.dynamicFilter == null) this.dynamicFilter = new ArrayList<Expression>();
        dynamicFilter.add(filter);
    }

    public String getTableName() {
        return tableName;
    }

    public String getKeyFieldName() {
        return keyFieldName;
    }

    public IResDataDict getDict() {
        return dict;
    }

    public IDataSourceInfo getDataSourceInfo() {
        return dataSourceInfo;
    }

    public List<Expression> getDynamicFilter() {
        return dynamicFilter;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setKeyFieldName(String keyFieldName) {
        this.keyFieldName = keyFieldName;
    }

    public void setDict(IResDataDict dict) {
        this.dict = dict;
    }

    public void setDataSourceInfo(IDataSourceInfo dataSourceInfo) {
        this.dataSourceInfo = dataSourceInfo;
    }

    /**
     * Replaces the whole list, and can set it back to null.
     */
    public void setDynamicFilter(List<Expression> dynamicFilter) {
        this.dynamicFilter = dynamicFilter;
    }
}
