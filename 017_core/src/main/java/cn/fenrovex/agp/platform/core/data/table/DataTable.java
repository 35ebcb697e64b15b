package cn.fenrovex.agp.platform.core.data.table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A query result as a table: ordered column names and rows.
 */
public class DataTable implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<String> columns = new ArrayList<>();
    private final List<DataRow> rows = new ArrayList<>();

    public DataTable() {
    }

    public DataTable(List<String> columns) {
        if (columns != null) {
            // Copied, so later changes to the caller's list do not reach the table; null gives no
            // columns.
            this.columns.addAll(columns);
        }
    }

    /**
     * Column names in result order.
     */
    public List<String> getColumns() {
        // The live list; changing it changes the order resetItemArray uses.
        return columns;
    }

    public List<DataRow> getRows() {
        return rows;
    }

    /**
     * Appends a row holding the given column values.
     */
    public DataRow addRow(Map<String, Object> itemMap) {
        // The row keeps the given map itself, not a copy.
        DataRow row = new DataRow(this, itemMap);
        rows.add(row);
        return row;
    }
}
