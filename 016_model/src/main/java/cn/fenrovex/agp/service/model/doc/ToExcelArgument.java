/*
 * Bundles the inputs for a spreadsheet export: the argument used to load the source data, default
 * column width, data row height, workbook title, a column-width string, field and row selection
 * strings, two field names and the column information source. It only stores values; nothing here
 * parses the strings, fills defaults or checks that the named fields exist, so the consuming code
 * decides what null or empty means.
 */
package cn.fenrovex.agp.service.model.doc;

import cn.fenrovex.agp.platform.core.data.IColumnInfoOwner;
import cn.fenrovex.agp.service.model.datasource.DataSourceLoadArg;

public class ToExcelArgument {

    /**
     * Fields are package-private, so other classes in this package can read and write them without
     * going through the accessors.
     */
    DataSourceLoadArg dataSelectArg;
    /**
     * Boxed Integers stay null when not supplied, so consumers must choose a fallback before
     * unboxing.
     */
    Integer defaultColWidth;
    Integer dataRowHeight;
    String workbookTitle;

    String colWidthJson;

    //excel相关的扩展参数
    String exceptFields;
    String selectedFields;
    String rowsSelected;
    String parentField;
    String keyField;

    /**
     * Stored separately from dataSelectArg; nothing here derives one from the other, so both must
     * be set when both are needed.
     */
    IColumnInfoOwner dataColumns;

    public DataSourceLoadArg getDataSelectArg() {
        return dataSelectArg;
    }

    public Integer getDefaultColWidth() {
        return defaultColWidth;
    }

    public Integer getDataRowHeight() {
        return dataRowHeight;
    }

    public String getWorkbookTitle() {
        return workbookTitle;
    }

    public String getColWidthJson() {
        return colWidthJson;
    }

    public String getExceptFields() {
        return exceptFields;
    }

    public String getSelectedFields() {
        return selectedFields;
    }

    public String getRowsSelected() {
        return rowsSelected;
    }

    public String getParentField() {
        return parentField;
    }

    public String getKeyField() {
        return keyField;
    }

    public IColumnInfoOwner getDataColumns() {
        return dataColumns;
    }

    public void setDataSelectArg(DataSourceLoadArg dataSelectArg) {
        this.dataSelectArg = dataSelectArg;
    }

    public void setDefaultColWidth(Integer defaultColWidth) {
        this.defaultColWidth = defaultColWidth;
    }

    public void setDataRowHeight(Integer dataRowHeight) {
        this.dataRowHeight = dataRowHeight;
    }

    public void setWorkbookTitle(String workbookTitle) {
        this.workbookTitle = workbookTitle;
    }

    public void setColWidthJson(String colWidthJson) {
        this.colWidthJson = colWidthJson;
    }

    public void setExceptFields(String exceptFields) {
        this.exceptFields = exceptFields;
    }

    public void setSelectedFields(String selectedFields) {
        this.selectedFields = selectedFields;
    }

    public void setRowsSelected(String rowsSelected) {
        this.rowsSelected = rowsSelected;
    }

    public void setParentField(String parentField) {
        this.parentField = parentField;
    }

    public void setKeyField(String keyField) {
        this.keyField = keyField;
    }

    public void setDataColumns(IColumnInfoOwner dataColumns) {
        this.dataColumns = dataColumns;
    }
}
