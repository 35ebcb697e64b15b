/*
 * Maps platform data types to MySQL column types and moves the rows of a MySqlBulkCopyRecord into
 * the database. createMemTable builds CREATE TEMPORARY TABLE from the record's parallel name and
 * type lists and stores the table name and connection back on the record. It then calls
 * batchInsert, which prepares one INSERT with a placeholder per column and sends rows in groups of
 * the record's batch size. createTemplateTable and dropTemplate give the same create-and-drop
 * cycle for a plain column list. The two existence checks read JDBC metadata and throw
 * AppException when nothing matches.
 */
package cn.fenrovex.agp.module.db.mysql;

import cn.fenrovex.agp.module.db.BulkCopyRecord;
import cn.fenrovex.agp.module.db.DbFunctionProvider;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.data.DataType;
import cn.fenrovex.agp.platform.core.db.IDB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.stereotype.Component;

/**
 * Bulk copy and temporary tables for MySQL and MariaDB through MySQL Connector/J, whose connection
 * class is ConnectionImpl (the bean name DbFunctionProvider.getProvider looks up). A "memory table"
 * is a TEMPORARY TABLE of the connection, named uniquely, filled with the record's rows and dropped
 * when the record closes.
 */
@Component("ConnectionImpl")
public class MySqlFunctionProvider implements DbFunctionProvider {

    /**
     * Immutable column type. The JDBC type code is used by setNull and by getFullTypeName; length,
     * precision and scale only affect getFullTypeName.
     */
    static class TypeInfo implements DbTypeInfo {
        private final int type;
        private final String typeName;
        private final int length;
        private final int precision;
        private final int scale;

        TypeInfo(int type, String typeName, int length, int precision, int scale) {
            this.type = type;
            this.typeName = typeName;
            this.length = length;
            this.precision = precision;
            this.scale = scale;
        }

        @Override
        public int getType() {
            return type;
        }

        /**
         * The column type as written in CREATE TABLE, e.g. VARCHAR(200) or DECIMAL(18,4).
         */
        @Override
        public String getFullTypeName() {
            // The suffix depends on the type code, not the name. Guid gives VARCHAR(64), String
            // with length 0 gives TEXT(4000) because its code is still VARCHAR, and LONGBLOB gets
            // no suffix.
            if (type == Types.VARCHAR) {
                return typeName + "(" + length + ")";
            }
            if (type == Types.DECIMAL) {
                return typeName + "(" + precision + "," + scale + ")";
            }
            return typeName;
        }

        @Override
        public String getTypeName() {
            return typeName;
        }

        @Override
        public int getLength() {
            return length;
        }

        @Override
        public int getPrecision() {
            return precision;
        }

        @Override
        public int getScale() {
            return scale;
        }
    }

    @Override
    public int vendorType() {
        return IDB.VendorType.MySql;
    }

    /**
     * Text without a length gets TEXT(4000), a decimal without precision DECIMAL(38,10).
     */
    @Override
    public DbTypeInfo buildTypePart(DataType dataType, int length, int scale) {
        if (dataType == null) {
            return null;
        }
        switch (dataType) {
            case Binary:
                return new TypeInfo(Types.LONGVARBINARY, "LONGBLOB", length, 0, 0);
            case Byte:
                return new TypeInfo(Types.TINYINT, "TINYINT", 0, 0, 0);
            case Date:
            case DateTime:
                return new TypeInfo(Types.TIMESTAMP, "DATETIME", 0, 0, 0);
            case Decimal:
                // The length argument serves as precision, and scale is honoured only when length
                // is positive. (Decimal, 10, 2) gives DECIMAL(10,2); (Decimal, 0, 2) gives
                // DECIMAL(38,10).
                return new TypeInfo(Types.DECIMAL, "DECIMAL", 0, length > 0 ? length : 38, length > 0 ? scale : 10);
            case Double:
                return new TypeInfo(Types.DOUBLE, "DOUBLE", 0, 0, 0);
            case Int16:
                return new TypeInfo(Types.SMALLINT, "SMALLINT", 0, 0, 0);
            case Int32:
                return new TypeInfo(Types.INTEGER, "INT", 0, 0, 0);
            case Int64:
                return new TypeInfo(Types.BIGINT, "BIGINT", 0, 0, 0);
            case Guid:
                // Always a 64-character VARCHAR; the length argument is ignored.
                return new TypeInfo(Types.VARCHAR, "VARCHAR", 64, 0, 0);
            case String:
            case Geometry:
                // Length 200 gives VARCHAR(200); length 0 or below gives TEXT with a stored length
                // of 4000.
                return new TypeInfo(Types.VARCHAR, length > 0 ? "VARCHAR" : "TEXT", length > 0 ? length : 4000, 0, 0);
            default:
                // A data type not listed here gives null, the same as a null dataType.
                return null;
        }
    }

    @Override
    public BulkCopyRecord createBulkCopy() {
        return new MySqlBulkCopyRecord();
    }

    /**
     * Writes the record's rows into its table in batches, on the given connection.
     */
    @Override
    public void batchInsert(Connection connection, BulkCopyRecord template) throws Exception {
        MySqlBulkCopyRecord record = (MySqlBulkCopyRecord) template;
        // After createMemTable, the temporary table replaces the logical table name.
        String table = record.realTableName != null ? record.realTableName : record.getTableName();
        List<String> names = record.columnNames();
        // With no columns or no rows, nothing is prepared or sent.
        if (names.isEmpty() || record.rows().isEmpty()) {
            return;
        }
        // The table and column names are written into the SQL as given, without quoting.
        StringBuilder sql = new StringBuilder("insert into ").append(table).append(" (");
        StringBuilder holders = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(names.get(i));
            holders.append(i == 0 ? "?" : ", ?");
        }
        sql.append(") values (").append(holders).append(")");
        List<DbTypeInfo> types = record.columnTypes();
        try (PreparedStatement ps = connection.prepareStatement(sql.toString())) {
            if (record.timeout > 0) {
                ps.setQueryTimeout(record.timeout);
            }
            int pending = 0;
            for (Map row : record.rows()) {
                for (int i = 0; i < names.size(); i++) {
                    // Values are looked up by column name, so row keys must match the names given
                    // to addColumn; extra keys are ignored.
                    Object value = row.get(names.get(i));
                    // Any java.util.Date other than a Timestamp, java.sql.Date included, becomes a
                    // Timestamp of the same millisecond, so the time of day is kept.
                    if (value instanceof java.util.Date && !(value instanceof java.sql.Timestamp)) {
                        value = new java.sql.Timestamp(((java.util.Date) value).getTime());
                    }
                    if (value == null) {
                        // setNull takes the column's JDBC type code from the parallel types list.
                        ps.setNull(i + 1, types.get(i).getType());
                    } else {
                        ps.setObject(i + 1, value);
                    }
                }
                ps.addBatch();
                // With a batch size of 1000 and 2500 rows, two batches of 1000 are sent here and
                // the last 500 after the loop.
                if (++pending >= record.batchSize) {
                    ps.executeBatch();
                    pending = 0;
                }
            }
            if (pending > 0) {
                ps.executeBatch();
            }
        }
    }

    /**
     * Creates a temporary table with the record's columns, fills it with the record's rows and
     * returns its name, which replaces the record's table name in the statement.
     */
    @Override
    public String createMemTable(Connection connection, BulkCopyRecord template) throws Exception {
        MySqlBulkCopyRecord record = (MySqlBulkCopyRecord) template;
        // "tmp_" plus a UUID without dashes makes a 36-character name, so repeated calls on one
        // connection do not collide.
        String name = "tmp_" + UUID.randomUUID().toString().replace("-", "");
        List<String> names = record.columnNames();
        List<DbTypeInfo> types = record.columnTypes();
        StringBuilder sql = new StringBuilder("create temporary table ").append(name).append(" (");
        for (int i = 0; i < names.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(names.get(i)).append(' ').append(types.get(i).getFullTypeName());
        }
        sql.append(")");
        try (Statement st = connection.createStatement()) {
            st.execute(sql.toString());
        }
        // These must be set before batchInsert, so the rows go into the new table and record.close
        // can later drop it on this connection.
        record.realTableName = name;
        record.connection = connection;
        batchInsert(connection, record);
        return name;
    }

    /**
     * Creates a temporary table with the given columns and returns its name; sql, when given, fills
     * it (insert ... select).
     */
    @Override
    public String createTemplateTable(Connection connection, String sql, List<String> varNames, List<DbTypeInfo> dbTypeInfos) throws Exception {
        String name = "tmp_" + UUID.randomUUID().toString().replace("-", "");
        StringBuilder create = new StringBuilder("create temporary table ").append(name).append(" (");
        // varNames and dbTypeInfos are read by the same index, so dbTypeInfos needs an entry for
        // every name.
        for (int i = 0; i < varNames.size(); i++) {
            create.append(i == 0 ? "" : ", ").append(varNames.get(i)).append(' ').append(dbTypeInfos.get(i).getFullTypeName());
        }
        create.append(")");
        try (Statement st = connection.createStatement()) {
            st.execute(create.toString());
            // The insert lists columns in varNames order, so the select in sql must return its
            // columns in that order.
            if (sql != null && !sql.trim().isEmpty()) {
                st.execute("insert into " + name + " (" + String.join(", ", varNames) + ") " + sql);
            }
        }
        return name;
    }

    @Override
    public void dropTemplate(Connection connection, String templateTable) throws Exception {
        try (Statement st = connection.createStatement()) {
            st.execute("drop temporary table if exists " + templateTable);
        }
    }

    /**
     * Throws when the table does not exist.
     */
    @Override
    public void isTableExist(Connection connection, String table) {
        // Searches only the connection's current catalog, and both tables and views count as
        // existing.
        try (ResultSet rs = connection.getMetaData().getTables(connection.getCatalog(), null, table, new String[]{"TABLE", "VIEW"})) {
            if (!rs.next()) {
                throw new AppException("表不存在:" + table);
            }
        } catch (SQLException e) {
            // A metadata failure is also rethrown as AppException, so callers see one exception
            // type either way.
            throw new AppException(e);
        }
    }

    /**
     * Throws when the table has no such column.
     */
    @Override
    public void isFieldExist(Connection connection, String table, String field) {
        // The table and field go to getColumns as JDBC name patterns.
        try (ResultSet rs = connection.getMetaData().getColumns(connection.getCatalog(), null, table, field)) {
            if (!rs.next()) {
                throw new AppException(String.format("表%s不存在列%s", table, field));
            }
        } catch (SQLException e) {
            throw new AppException(e);
        }
    }
}
