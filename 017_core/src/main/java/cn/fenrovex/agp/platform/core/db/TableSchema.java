package cn.fenrovex.agp.platform.core.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A table's columns and primary key as the JDBC metadata reports them. Field names are looked up
 * without regard to case.
 */
public class TableSchema {

    /**
     * Immutable; values are fixed when the metadata is read.
     */
    public static class TableField {
        private final String fieldName;
        private final int fieldLen;
        private final boolean nullable;

        public TableField(String fieldName, int fieldLen, boolean nullable) {
            this.fieldName = fieldName;
            this.fieldLen = fieldLen;
            this.nullable = nullable;
        }

        public String getFieldName() {
            return fieldName;
        }

        /**
         * The column size (characters for text columns, precision for numbers).
         */
        public int getFieldLen() {
            return fieldLen;
        }

        public boolean isNullable() {
            return nullable;
        }
    }

    private final String tableName;
    /**
     * Case-insensitive, so "NAME" and "name" find the same column. Iteration is in name order, not
     * column order.
     */
    private final Map<String, TableField> fields = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Filled only by load; callers get a read-only view.
     */
    private final List<String> keyNames = new ArrayList<>();

    public TableSchema(String tableName) {
        this.tableName = tableName;
    }

    /**
     * The table name as the database spells it.
     */
    public String getTableName() {
        return tableName;
    }

    public Map<String, TableField> getFields() {
        return fields;
    }

    /**
     * The primary key columns in key order; empty when the table has none.
     */
    public List<String> getKeyNames() {
        return Collections.unmodifiableList(keyNames);
    }

    /**
     * Reads the schema of tableName from the connection's current catalog and schema; the name
     * is matched as given, then upper case, then lower case. Null when no such table exists.
     */
    public static TableSchema load(Connection connection, String tableName) throws SQLException {
        // A blank name returns before any metadata call.
        if (tableName == null || tableName.trim().isEmpty()) {
            return null;
        }
        DatabaseMetaData meta = connection.getMetaData();
        String catalog = connection.getCatalog();
        // A null schema means the metadata calls do not filter by schema.
        String schema = null;
        try {
            schema = connection.getSchema();
        } catch (SQLException | AbstractMethodError e) {
            // older drivers: search every schema
        }
        String name = tableName.trim();
        String found = null;
        // Metadata patterns are case-sensitive on many databases, which store unquoted names upper
        // case (Oracle) or lower case (PostgreSQL). The first name found wins.
        for (String candidate : new String[]{name, name.toUpperCase(), name.toLowerCase()}) {
            found = findTable(meta, catalog, schema, candidate, name);
            if (found != null) {
                break;
            }
        }
        if (found == null) {
            return null;
        }
        TableSchema result = new TableSchema(found);
        try (ResultSet rs = meta.getColumns(catalog, schema, found, "%")) {
            while (rs.next()) {
                if (!found.equals(rs.getString("TABLE_NAME"))) {
                    continue;
                }
                String column = rs.getString("COLUMN_NAME");
                int size = rs.getInt("COLUMN_SIZE");
                // A column of unknown nullability counts as nullable.
                boolean nullable = rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls;
                result.fields.put(column, new TableField(column, size, nullable));
            }
        }
        // getPrimaryKeys lists rows by COLUMN_NAME. Sorting by KEY_SEQ restores the key order of
        // composite keys.
        Map<Short, String> keys = new TreeMap<>();
        try (ResultSet rs = meta.getPrimaryKeys(catalog, schema, found)) {
            while (rs.next()) {
                keys.put(rs.getShort("KEY_SEQ"), rs.getString("COLUMN_NAME"));
            }
        }
        result.keyNames.addAll(keys.values());
        return result;
    }

    private static String findTable(DatabaseMetaData meta, String catalog, String schema, String pattern, String name) throws SQLException {
        // Views are included; they usually report no primary key, so keyNames stays empty for
        // them.
        try (ResultSet rs = meta.getTables(catalog, schema, pattern, new String[]{"TABLE", "VIEW"})) {
            while (rs.next()) {
                String t = rs.getString("TABLE_NAME");
                // "_" in the pattern is a wildcard, so the name is compared again
                if (t != null && t.equalsIgnoreCase(name)) {
                    return t;
                }
            }
        }
        return null;
    }
}
