/*
 * Declares the vendor-specific database operations: bulk inserts through a BulkCopyRecord,
 * template and in-memory tables, existence checks, and translation of platform DataType values
 * into a vendor DbTypeInfo. The default buildTypePart overloads map a type name or Java class to a
 * DataType and defer to the vendor's buildTypePart(DataType, int, int), passing length and scale
 * as 0. getProvider chooses the implementation as the Spring bean named after the simple class
 * name of the underlying JDBC connection.
 */
package cn.fenrovex.agp.module.db;

import cn.fenrovex.agp.platform.core.data.DataType;
import cn.fenrovex.agp.platform.core.ioc.SpringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

public interface DbFunctionProvider {
    public int vendorType();

    /**
     * Vendor description of a column or parameter type: a numeric type code, full and short names,
     * and length, precision and scale.
     */
    public interface DbTypeInfo {
        int getType();

        String getFullTypeName();

        String getTypeName();

        int getLength();

        int getPrecision();

        int getScale();
    }

    public interface DbParamInfo {
        DbTypeInfo getDbType();

        void setDbType(DbTypeInfo dbType);

        String getName();

        void setName(String name);

        String getSampleName();

        Object getValue();

        void setValue(Object value);

        boolean isOutParameter();

        void setIsOutParameter(boolean isOutParameter);
    }

    /**
     * Hook for binding one value into a PreparedStatement at a given index, with a given SQL type
     * code.
     */
    public interface DbParameterHandler {
        void prepareStatement(PreparedStatement statement, int index, Object value, int sqlType) throws SQLException;
    }

    public void batchInsert(Connection connection, BulkCopyRecord record) throws Exception;

    public String createMemTable(Connection connection, BulkCopyRecord template) throws Exception;

    public BulkCopyRecord createBulkCopy();

    public DbTypeInfo buildTypePart(DataType dataType, int length, int scale);

    public default DbTypeInfo buildTypePart(String dataType) {
        // Matching ignores case, and unknown names return null. Boolean maps to Int32 and Float to
        // Double, so "float" gives buildTypePart(DataType.Double, 0, 0).
        if (dataType.equalsIgnoreCase("String")) return buildTypePart(DataType.String, 0, 0);
        if (dataType.equalsIgnoreCase("Byte")) return buildTypePart(DataType.Byte, 0, 0);
        if (dataType.equalsIgnoreCase("Short")) return buildTypePart(DataType.Int16, 0, 0);
        if (dataType.equalsIgnoreCase("Boolean")) return buildTypePart(DataType.Int32, 0, 0);
        if (dataType.equalsIgnoreCase("Integer") || dataType.equalsIgnoreCase("int"))
            return buildTypePart(DataType.Int32, 0, 0);
        if (dataType.equalsIgnoreCase("Long") || dataType.equalsIgnoreCase("long"))
            return buildTypePart(DataType.Int64, 0, 0);
        if (dataType.equalsIgnoreCase("Double") || dataType.equalsIgnoreCase("double")
                || dataType.equalsIgnoreCase("Float") || dataType.equalsIgnoreCase("float"))
            return buildTypePart(DataType.Double, 0, 0);
        if (dataType.equalsIgnoreCase("Date") || dataType.equalsIgnoreCase("DateTime"))
            return buildTypePart(DataType.Date, 0, 0);
        if (dataType.equalsIgnoreCase("byte[]") || dataType.equalsIgnoreCase("Binary"))
            return buildTypePart(DataType.Binary, 0, 0);
        return null;
    }

    public default DbTypeInfo buildTypePart(Class<?> dataType) {
        // Classes are compared by identity, so subclasses are not matched: java.sql.Timestamp, a
        // subclass of java.util.Date, returns null. So do Boolean and Character, which have no
        // case here.
        if (dataType == String.class) return buildTypePart(DataType.String, 0, 0);
        if (dataType == java.lang.Byte.class || dataType == Byte.TYPE) return buildTypePart(DataType.Byte, 0, 0);
        if (dataType == java.lang.Short.class || dataType == Short.TYPE)
            return buildTypePart(DataType.Int16, 0, 0);
        if (dataType == java.lang.Integer.class || dataType == Integer.TYPE)
            return buildTypePart(DataType.Int32, 0, 0);
        if (dataType == java.lang.Long.class || dataType == Long.TYPE)
            return buildTypePart(DataType.Int64, 0, 0);
        if (dataType == java.lang.Double.class || dataType == Double.TYPE ||
                dataType == java.lang.Float.class || dataType == Float.TYPE)
            return buildTypePart(DataType.Double, 0, 0);
        if (dataType == java.util.Date.class || dataType == java.sql.Date.class)
            return buildTypePart(DataType.Date, 0, 0);
        if (dataType == byte[].class) return buildTypePart(DataType.Binary, 0, 0);
        return null;
    }

    public String createTemplateTable(Connection connection, String sql, List<String> varNames, List<DbTypeInfo> dbTypeInfos) throws Exception;

    void dropTemplate(Connection connection, String templateTable) throws Exception;

    public void isTableExist(Connection connection, String table);

    public void isFieldExist(Connection connection, String table, String field);

    /**
     * The connection is unwrapped to the object that implements Connection; if unwrap throws, the
     * trace is printed and the passed connection's own class is used instead.
     */
    static DbFunctionProvider getProvider(Connection connection) {
        Connection conn = connection;
        try {
            conn = connection.unwrap(Connection.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The bean name is the simple class name, e.g. a connection of class a.b.XConnection looks
        // up the bean named XConnection.
        String name = conn.getClass().getSimpleName();
        return SpringUtil.getBean(name, DbFunctionProvider.class);
    }

}
