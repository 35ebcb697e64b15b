/*
 * Holds the column list, type list, rows and parameters that MySqlFunctionProvider reads when it
 * builds a temporary table and runs a batch insert. createMemTable sets realTableName and
 * connection on the record. batchInsert then writes to that table instead of the table name, and
 * close uses both to drop it. Batch size, timeout and rows are read at insert time. The
 * outer-transaction and structured-type settings are empty methods, so they change nothing.
 */
package cn.fenrovex.agp.module.db.mysql;

import cn.fenrovex.agp.module.db.BulkCopyRecord;
import cn.fenrovex.agp.module.db.DbFunctionProvider;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rows and columns of one bulk copy for MySqlFunctionProvider. Closing drops the temporary table
 * createMemTable made for it. MySQL has no structured (table-valued) types, so that setting is
 * ignored; parameters added to the record are bound by name in the statement.
 */
public class MySqlBulkCopyRecord implements BulkCopyRecord {
    private String tableName;
    /**
     * names and types are parallel lists: addColumn appends to both, so index i of each describes
     * the same column.
     */
    private final List<String> names = new ArrayList<>();
    private final List<DbFunctionProvider.DbTypeInfo> types = new ArrayList<>();
    /**
     * Each row is a map keyed by column name. batchInsert reads values by those names, so a row
     * without a key gives null for that column.
     */
    private List<Map> mapList = new ArrayList<>();
    private final List<DbFunctionProvider.DbParamInfo> parameters = new ArrayList<>();
    /**
     * Rows sent per executeBatch call; setBatchSize turns zero or a negative value into 1000.
     */
    int batchSize = 1000;
    /**
     * Query timeout in seconds; batchInsert applies it only when it is above zero.
     */
    int timeout;
    /**
     * Set by createMemTable. While it is non-null, batchInsert writes here instead of tableName,
     * and close drops it.
     */
    String realTableName;
    /**
     * The connection that owns the temporary table; such a table is visible only to its own
     * session, so the drop must run on it.
     */
    Connection connection;

    List<String> columnNames() {
        return names;
    }

    List<DbFunctionProvider.DbTypeInfo> columnTypes() {
        return types;
    }

    List<Map> rows() {
        return mapList;
    }

    @Override
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public void addColumn(String columnName, DbFunctionProvider.DbTypeInfo typeInfo) {
        names.add(columnName);
        types.add(typeInfo);
    }

    @Override
    public void setMapList(List<Map> mapList) {
        // A null list becomes an empty one, so rows() never returns null and batchInsert can test
        // isEmpty.
        this.mapList = mapList == null ? new ArrayList<>() : mapList;
    }

    @Override
    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize > 0 ? batchSize : 1000;
    }

    /**
     * The rows are written on the caller's connection, inside whatever transaction it has.
     */
    @Override
    public void enableOuterTransaction(boolean enable) {
    }

    @Override
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public void setStructuredType(Connection connection, String type) {
    }

    @Override
    public void close() {
        // Only a record that went through createMemTable has both values set; for any other record
        // close does nothing.
        if (connection != null && realTableName != null) {
            try (Statement st = connection.createStatement()) {
                st.execute("drop temporary table if exists " + realTableName);
            } catch (SQLException e) {
                // the table goes with the session anyway
            }
            // Cleared whether or not the drop succeeded, so a second close does not try again.
            realTableName = null;
        }
    }

    static class ParamInfo implements DbFunctionProvider.DbParamInfo {
        private DbFunctionProvider.DbTypeInfo dbType;
        private String name;
        private Object value;
        private boolean outParameter;

        @Override
        public DbFunctionProvider.DbTypeInfo getDbType() {
            return dbType;
        }

        @Override
        public void setDbType(DbFunctionProvider.DbTypeInfo dbType) {
            this.dbType = dbType;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void setName(String name) {
            this.name = name;
        }

        /**
         * The name without a leading ":" or "@".
         */
        @Override
        public String getSampleName() {
            // For example ":id" and "@id" both give "id"; only one leading character is removed,
            // so "::id" gives ":id".
            return name == null ? null : name.replaceFirst("^[:@]", "");
        }

        @Override
        public Object getValue() {
            return value;
        }

        @Override
        public void setValue(Object value) {
            this.value = value;
        }

        @Override
        public boolean isOutParameter() {
            return outParameter;
        }

        @Override
        public void setIsOutParameter(boolean isOutParameter) {
            this.outParameter = isOutParameter;
        }
    }

    @Override
    public DbFunctionProvider.DbParamInfo addParameter(boolean isOutParameter, String name, DbFunctionProvider.DbTypeInfo typeInfo, Object value) {
        // The returned object is the one stored in parameters, so setting its value later changes
        // what getParameters yields.
        ParamInfo info = new ParamInfo();
        info.setIsOutParameter(isOutParameter);
        info.setName(name);
        info.setDbType(typeInfo);
        info.setValue(value);
        parameters.add(info);
        return info;
    }

    @Override
    public List<DbFunctionProvider.DbParamInfo> getParameters() {
        return parameters;
    }
}
