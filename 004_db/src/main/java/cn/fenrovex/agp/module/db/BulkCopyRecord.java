/*
 * Describes one bulk load for a DbFunctionProvider: target table, typed columns, rows as maps,
 * batch size, timeout, transaction choice and named parameters. Providers create it with
 * createBulkCopy and consume it in batchInsert or createMemTable.
 */
package cn.fenrovex.agp.module.db;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public interface BulkCopyRecord {
    void setTableName(String tableName);

    String getTableName();

    void addColumn(String columnName, DbFunctionProvider.DbTypeInfo typeInfo);

    void setMapList(List<Map> mapList);

    void setBatchSize(int batchSize);

    void enableOuterTransaction(boolean enable);

    void setTimeout(int timeout);

    void setStructuredType(Connection connection, String type);

    void close();

    DbFunctionProvider.DbParamInfo addParameter(boolean isOutParameter, String name, DbFunctionProvider.DbTypeInfo typeInfo, Object value);

    List<DbFunctionProvider.DbParamInfo> getParameters();
}
