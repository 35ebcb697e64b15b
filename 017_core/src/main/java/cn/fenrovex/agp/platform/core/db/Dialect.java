package cn.fenrovex.agp.platform.core.db;

import cn.fenrovex.agp.platform.core.data.DataType;

/**
 * The vendor-specific bits of SQL text for one database kind. MySQL is the default.
 */
public class Dialect {
    private final ConnectStringElement.DbTypeSection type;

    public Dialect(ConnectStringElement.DbTypeSection type) {
        // A null type becomes MySql, so every switch's default branch is the MySQL text and the
        // type is never null below.
        this.type = type == null ? ConnectStringElement.DbTypeSection.MySql : type;
    }

    /**
     * The dialect for a type name such as "MySql" or "postgresql"; MySQL when unknown.
     */
    public static Dialect forDbType(String dbType) {
        return new Dialect(ConnectStringElement.DbTypeSection.find(dbType));
    }

    public String getDbType() {
        return type.name();
    }

    /**
     * The catalog table that lists columns; statements naming it are metadata reads.
     */
    public String getFieldTable() {
        // PostgreSQL has no case here or in getTableTable, so it shares the information_schema
        // tables with MySQL.
        switch (type) {
            case Oracle:
                return "USER_TAB_COLUMNS";
            case SqlServer:
                return "syscolumns";
            case SQLite:
                return "pragma_table_info";
            default:
                return "information_schema.COLUMNS";
        }
    }

    /**
     * The catalog table that lists tables.
     */
    public String getTableTable() {
        switch (type) {
            case Oracle:
                return "USER_TABLES";
            case SqlServer:
                return "sysobjects";
            case SQLite:
                return "sqlite_master";
            default:
                return "information_schema.TABLES";
        }
    }

    /**
     * An expression giving field (a column or expression) as text: yyyy-MM-dd for Date,
     * yyyy-MM-dd HH:mm:ss for DateTime; other types return field unchanged.
     */
    public String buildDateTime(String field, DataType dataType) {
        boolean date = dataType == DataType.Date;
        if (!date && dataType != DataType.DateTime) {
            return field;
        }
        switch (type) {
            case Oracle:
            case PostgreSQL:
                // HH24 gives the 24-hour clock, so both formats sort as text in time order.
                return String.format("TO_CHAR(%s, '%s')", field, date ? "YYYY-MM-DD" : "YYYY-MM-DD HH24:MI:SS");
            case SqlServer:
                // Style 120 is yyyy-mm-dd hh:mi:ss. The length cuts it: VARCHAR(10) keeps the
                // date, VARCHAR(19) keeps the time up to seconds.
                return String.format("CONVERT(VARCHAR(%d), %s, 120)", date ? 10 : 19, field);
            case SQLite:
                // The strftime pattern is passed as an argument, so String.format leaves its %
                // signs alone.
                return String.format("strftime('%s', %s)", date ? "%Y-%m-%d" : "%Y-%m-%d %H:%M:%S", field);
            default:
                // In MySQL %i is minutes and %s is seconds; the pattern stays an argument for the
                // same reason as above.
                return String.format("DATE_FORMAT(%s, '%s')", field, date ? "%Y-%m-%d" : "%Y-%m-%d %H:%i:%s");
        }
    }

    /**
     * A query returning the database's current time as one value.
     */
    public String getDbTimeSql() {
        switch (type) {
            case Oracle:
                return "SELECT SYSDATE FROM DUAL";
            case SqlServer:
                return "SELECT GETDATE()";
            case SQLite:
                return "SELECT datetime('now', 'localtime')";
            case PostgreSQL:
                return "SELECT LOCALTIMESTAMP";
            default:
                return "SELECT NOW()";
        }
    }
}
