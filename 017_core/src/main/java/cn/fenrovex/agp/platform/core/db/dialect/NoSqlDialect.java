package cn.fenrovex.agp.platform.core.db.dialect;

import cn.fenrovex.agp.platform.core.data.DataType;
import cn.fenrovex.agp.platform.core.db.ConnectStringElement;
import cn.fenrovex.agp.platform.core.db.Dialect;

/**
 * Dialect of a NoSQL store (Mongo, InfluxDb...): there are no catalog tables or SQL time
 * functions, so those parts are null and values pass through unchanged.
 */
public class NoSqlDialect extends Dialect {
    private final String dbType;

    public NoSqlDialect(String dbType) {
        // The parent gets the nearest known type, MySQL when none; only getDbType reports the raw
        // name.
        super(ConnectStringElement.DbTypeSection.find(dbType));
        this.dbType = dbType;
    }

    @Override
    public String getDbType() {
        return dbType;
    }

    @Override
    public String getFieldTable() {
        // Null, so no statement is taken for a metadata read.
        return null;
    }

    @Override
    public String getTableTable() {
        return null;
    }

    @Override
    public String buildDateTime(String field, DataType dataType) {
        return field;
    }

    @Override
    public String getDbTimeSql() {
        // Null: there is no time query, so callers must not run it.
        return null;
    }
}
