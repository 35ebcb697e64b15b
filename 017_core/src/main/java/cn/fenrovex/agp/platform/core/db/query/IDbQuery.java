package cn.fenrovex.agp.platform.core.db.query;

import cn.fenrovex.agp.platform.core.data.BeanHelper;
import cn.fenrovex.agp.platform.core.db.Dialect;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.db.TableSchema;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Low-level query driver behind an IDB: runs SQL text with named parameters on the database set
 * through setDb, and maps rows to beans.
 */
public interface IDbQuery {

    void setDb(String db);

    void setDb(String db, String dbType);

    Dialect getDialect();

    String getVersion();

    void setParamTrancefor(IDB.IParamTrancefor trance);

    String buildParamHolder(String name);

    String buildParameterName(String name);

    default <T> T mapToEntity(Map map, Class<T> beanClass) {
        return BeanHelper.simpleInstance().mapToEntity(map, beanClass);
    }

    default Object mapToEntity(Map map, Object obj) {
        return BeanHelper.simpleInstance().mapToEntity(map, obj);
    }

    default Map entityToMap(Object obj, Map map) {
        return BeanHelper.simpleInstance().entityToMap(obj, map);
    }

    default <T> String getTableName(T obj) {
        return BeanHelper.simpleInstance().getTableName(obj);
    }

    default <T> String getTableName(Class<T> c) {
        return BeanHelper.simpleInstance().getTableName(c);
    }

    default <T> Object getId(T t) {
        return BeanHelper.simpleInstance().getId(t);
    }

    default <T> String getKeyName(Class<T> t) {
        return BeanHelper.simpleInstance().getKeyName(t);
    }

    List<Map<String, Object>> selectMap(String sql, Map params) throws SQLException;

    <T> List<T> selectMap(String sql, Map params, Function<Map, T> cs) throws SQLException;

    /**
     * Stops at the first row for which cs returns false.
     */
    void selectMapCanBreak(String sql, Map params, Function<Map, Boolean> cs) throws SQLException;

    List selectObjs(String sql, Map params) throws SQLException;

    <T> List<T> selectObjs(String sql, Map params, Function<Object, T> cs) throws SQLException;

    <T> List<T> select(String sql, Map params, Function<? super Object, T> instanceCreator) throws SQLException;

    <T> List<T> select(String sql, Map params, Class<T> c, boolean isEntity) throws SQLException;

    Object selectRowSet(String sql, Map params) throws SQLException;

    int executeUpdate(String sql, Map params) throws SQLException;

    int executeUpdate(String sql, Map params, int timeOut) throws SQLException;

    int[] executeBatch(String sql, List<Map> paramsList) throws SQLException;

    /**
     * Each key is a statement and its value that statement's parameters.
     */
    int[] executeBatch(Map<String, Map> sqls) throws SQLException;

    String executeAnonymousProcedure(String sql, Map<String, Object> params) throws SQLException;

    Map<String, Object> executeProcedure(String procedure, Map<String, Object> params, Map<String, Integer> outTypes) throws Exception;

    Connection getConnection() throws SQLException;

    Connection getConnection(String tranTag) throws SQLException;

    TableSchema getTableSchema(String tableName) throws SQLException;

    <T> int insert(T entity, String tableName) throws Exception;

    <T> int update(T entity, String tableName) throws Exception;

    <T> int delete(T entity, String tableName) throws Exception;

    int delete(Class<?> c, Object id) throws Exception;

    <T> boolean exist(T entity) throws Exception;
}
