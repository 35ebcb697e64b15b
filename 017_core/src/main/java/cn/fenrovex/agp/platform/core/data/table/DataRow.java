package cn.fenrovex.agp.platform.core.data.table;

import java.io.Serializable;
import java.util.Map;

/**
 * A row of a DataTable: values by column name, and (after resetItemArray) in column order.
 */
public class DataRow implements Serializable {
    private static final long serialVersionUID = 1L;

    private final DataTable table;
    private final Map<String, Object> itemMap;
    private Object[] itemArray;

    DataRow(DataTable table, Map<String, Object> itemMap) {
        this.table = table;
        this.itemMap = itemMap;
    }

    public Map<String, Object> getItemMap() {
        return itemMap;
    }

    /**
     * Values in column order; null until resetItemArray has been called.
     */
    public Object[] getItemArray() {
        return itemArray;
    }

    /**
     * Rebuilds the value array from the item map in the table's column order (in map order when
     * the table has no columns).
     */
    public void resetItemArray() {
        if (itemMap == null) {
            itemArray = new Object[0];
            return;
        }
        // With no column list the array follows the map's own iteration order.
        if (table.getColumns().isEmpty()) {
            itemArray = itemMap.values().toArray();
            return;
        }
        Object[] arr = new Object[table.getColumns().size()];
        for (int i = 0; i < arr.length; i++) {
            // A column absent from the map gives null at its position; map entries outside the
            // column list are left out.
            arr[i] = itemMap.get(table.getColumns().get(i));
        }
        itemArray = arr;
    }
}
