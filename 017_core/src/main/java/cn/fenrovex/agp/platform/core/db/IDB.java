package cn.fenrovex.agp.platform.core.db;

import cn.fenrovex.agp.platform.core.data.table.DataTable;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Handle on one named database. Parameters are named: the SQL text holds
 * {@link #buildParamHolder(String)} and the parameter map holds the value under
 * {@link #buildParameterName(String)}. Failures are thrown unchecked (AppException).
 * Transactions are not kept here; they go through DataSourceTransactionScope.
 */
public interface IDB {

    /**
     * Vendor codes returned by {@link #getDbVendor()}.
     */
    class VendorType {
        /**
         * The codes have gaps (6, 13). Compare against the constants, never against ranges.
         */
        public static final int Unknown = 0;
        public static final int MySql = 1;
        public static final int Oracle = 2;
        public static final int SqlServer = 3;
        public static final int SQLite = 6;
        public static final int PostgreSQL = 13;

        /**
         * Protected, so the class is only a holder of constants.
         */
        protected VendorType() {
        }
    }

    /**
     * Rewrites a statement and its parameter map before it reaches the query driver; returns the
     * SQL to run.
     */
    interface IParamTrancefor {
        /**
         * The map may be changed in place; run the returned SQL with that same map.
         */
        String trance(String sql, Map<String, Object> params);
    }

    /**
     * Build the holder and the parameter name from the same name, or the value is not bound.
     */
    String buildParamHolder(String name);

    String buildParameterName(String name);

    /**
     * insert into table (keys) values (holders of keys); the same map serves as parameters.
     */
    String buildInsertCommand(String tableName, Map<String, Object> values);

    /**
     * update table set key = holder, ... where where; the same map serves as parameters.
     */
    String buildUpdateCommand(String tableName, Map<String, Object> values, String where);

    List<Map<String, Object>> selectMaps(String sql, Map<String, Object> params);

    Map<String, Object> selectMapOne(String sql, Map<String, Object> params);

    void selectMap(String sql, Map<String, Object> params, Consumer<Map<String, Object>> action);

    <T> List<T> select(String sql, Map<String, Object> params, Class<T> c);

    <T> T selectOne(String sql, Map<String, Object> params, Class<T> c);

    /**
     * One element per row: the value itself for one-column rows, else the row as Object[].
     */
    List<Object> selectObjs(String sql, Map<String, Object> params);

    Object selectObjOne(String sql, Map<String, Object> params);

    Object executeScalar(String sql, Map<String, Object> params);

    DataTable executeDataSet(String sql, Map<String, Object> params);

    int executeUpdate(String sql, Map<String, Object> params);

    int executeUpdate(String sql, Map<String, Object> params, int timeout);

    int executeNonQuery(String sql, Map<String, Object> params);

    /**
     * The same SQL runs once for each map; the result has one count per map, in list order.
     */
    int[] executeBatch(String sql, List<? extends Map> paramsList);

    /**
     * outTypes names the out parameters; their values come back in the returned map.
     */
    Map<String, Object> executeProcedure(String sql, Map<String, Object> params, Map<String, Integer> outTypes);

    String executeAnonymousProcedure(String sql, Map<String, Object> params);

    boolean exist(String tableName, Map<String, Object> condition);

    boolean exist(Object entity);

    <T> T findFirst(Class<T> c, Object id);

    <T> T findFirstByTable(Class<T> c, String tableName, Object id);

    <T> List<T> findAll(Class<T> c);

    <T> long count(Class<T> c);

    /**
     * The entity may be a bean, a Map of column values or a List of either; returns rows written.
     */
    int insert(Object entity, String tableName);

    int update(Object entity, String tableName);

    int delete(Object entity, String tableName);

    int update(Object entity);

    int delete(Object entity);

    /**
     * Removes every row matching condition, not just one.
     */
    int delete(String tableName, Map<String, Object> condition);

    boolean hasTable(String tableName);

    boolean hasField(String tableName, String fieldName);

    TableSchema getTableSchema(String tableName);

    /**
     * Forgets the kept schemas of the app's databases, so a later read sees changed tables.
     */
    void clearTableSchemaCache(String appId);

    String getDbType();

    int getDbVendor();

    Dialect getDialect();

    Date getDbTime();
}
