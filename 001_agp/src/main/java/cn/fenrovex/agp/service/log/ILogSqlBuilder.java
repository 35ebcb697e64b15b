package cn.fenrovex.agp.service.log;

import java.util.Map;

/**
 * Builder of an SQL statement log entry.
 */
public interface ILogSqlBuilder extends ILogInfoBuilder {
    ILogSqlBuilder sql(String dbName, String sql, Map<String, Object> sqlParam);

    /**
     * The row count of the statement's result, recorded with the entry.
     */
    ILogSqlBuilder resultCount(int count);
}
