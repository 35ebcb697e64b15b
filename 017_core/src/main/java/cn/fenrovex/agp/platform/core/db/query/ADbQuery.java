/*
 * Builds the typed selects, entity writes and schema lookups on top of a few primitives a subclass
 * supplies: selectMap, selectObjs and executeUpdate run SQL text, and buildParamHolder with
 * buildParameterName name the parameters. Most typed selects call selectMap and wrap each row in a
 * CaseMap, while the entity methods build SQL text plus a parameter map and pass both to
 * executeUpdate or selectMap. setDb has to come first, because the database name selects the
 * dialect, the DataSource from IDBSourceFactory and the schema cache bucket. The static schema
 * cache is shared by all instances and supplies the column filtering and primary key lookup for
 * entities.
 */
package cn.fenrovex.agp.platform.core.db.query;

import cn.fenrovex.agp.platform.core.data.CaseMap;
import cn.fenrovex.agp.platform.core.db.ConnectStringElement;
import cn.fenrovex.agp.platform.core.db.Dialect;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.db.IDBFactory;
import cn.fenrovex.agp.platform.core.db.TableSchema;
import cn.fenrovex.agp.platform.core.db.dynamic.IDBSourceFactory;
import cn.fenrovex.agp.platform.utils.Convert;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.datasource.DataSourceUtils;

/**
 * Base of the relational query drivers. A subclass runs SQL text (selectMap, selectObjs,
 * executeUpdate, executeBatch, procedures) and names its parameter placeholders; this class
 * derives the mapped selects, the entity insert/update/delete/exist statements, the table schema
 * and connections from the registered DataSource of the database set through setDb.
 */
public abstract class ADbQuery implements IDbQuery {
    /**
     * Table schemas by database, then by lower-case table name.
     */
    private static final Map<String, Map<String, TableSchema>> schemaCache = new ConcurrentHashMap<>();

    /**
     * Null until setDb is called; it is the key for the DataSource lookup and the schema cache.
     */
    private String db;
    private String dbType;
    /**
     * Stored for subclasses; nothing in this class reads it.
     */
    protected IDB.IParamTrancefor paramTrancefor;

    @Override
    public void setDb(String db) {
        this.db = db;
    }

    @Override
    public void setDb(String db, String dbType) {
        this.db = db;
        this.dbType = dbType;
    }

    public String getDb() {
        return db;
    }

    /**
     * An explicit type from setDb(db, dbType) wins; otherwise the type comes from the registered
     * setting, and MySql's name is used when db has no setting.
     */
    private String dbType() {
        if (dbType != null) {
            return dbType;
        }
        ConnectStringElement cse = IDBFactory.instance().getConnectStringElement(db);
        return cse == null ? ConnectStringElement.DbTypeSection.MySql.name() : cse.dbTypeSection();
    }

    @Override
    public Dialect getDialect() {
        return Dialect.forDbType(dbType());
    }

    /**
     * The database product version, or null when it cannot be read.
     */
    @Override
    public String getVersion() {
        DataSource ds = IDBSourceFactory.instance().getDataSource(db);
        if (ds == null) {
            return null;
        }
        // The connection goes back through DataSourceUtils in the finally block, so a metadata
        // failure still releases it; the SQLException becomes a null result.
        Connection connection = DataSourceUtils.getConnection(ds);
        try {
            return connection.getMetaData().getDatabaseProductVersion();
        } catch (SQLException e) {
            return null;
        } finally {
            DataSourceUtils.releaseConnection(connection, ds);
        }
    }

    @Override
    public void setParamTrancefor(IDB.IParamTrancefor trance) {
        this.paramTrancefor = trance;
    }

    @Override
    public abstract List<Map<String, Object>> selectMap(String sql, Map params) throws SQLException;

    @Override
    public abstract List selectObjs(String sql, Map params) throws SQLException;

    @Override
    public abstract int executeUpdate(String sql, Map params, int timeOut) throws SQLException;

    @Override
    public abstract int[] executeBatch(String sql, List<Map> paramsList) throws SQLException;

    @Override
    public abstract Object selectRowSet(String sql, Map params) throws SQLException;

    @Override
    public abstract String executeAnonymousProcedure(String sql, Map<String, Object> params) throws SQLException;

    @Override
    public abstract Map<String, Object> executeProcedure(String procedure, Map<String, Object> params, Map<String, Integer> outTypes) throws Exception;

    @Override
    public abstract Connection getConnection(String tranTag) throws SQLException;

    @Override
    public abstract String buildParamHolder(String name);

    @Override
    public abstract String buildParameterName(String name);

    @Override
    public <T> List<T> selectMap(String sql, Map params, Function<Map, T> cs) throws SQLException {
        List<T> result = new ArrayList<>();
        // Each row is wrapped in a new CaseMap before cs sees it; a null row list gives an empty
        // result.
        List<Map<String, Object>> rows = selectMap(sql, params);
        if (rows != null) {
            for (Map<String, Object> row : rows) {
                result.add(cs.apply(new CaseMap(row)));
            }
        }
        return result;
    }

    @Override
    public void selectMapCanBreak(String sql, Map params, Function<Map, Boolean> cs) throws SQLException {
        List<Map<String, Object>> rows = selectMap(sql, params);
        if (rows == null) {
            return;
        }
        for (Map<String, Object> row : rows) {
            // Iteration stops on any answer other than Boolean.TRUE, so a callback returning false
            // or null ends the loop after the current row.
            if (!Boolean.TRUE.equals(cs.apply(new CaseMap(row)))) {
                break;
            }
        }
    }

    @Override
    public <T> List<T> selectObjs(String sql, Map params, Function<Object, T> cs) throws SQLException {
        List<T> result = new ArrayList<>();
        List rows = selectObjs(sql, params);
        if (rows != null) {
            for (Object row : rows) {
                result.add(cs.apply(row));
            }
        }
        return result;
    }

    /**
     * Each row fills the object instanceCreator makes from it.
     */
    @Override
    public <T> List<T> select(String sql, Map params, Function<? super Object, T> instanceCreator) throws SQLException {
        List<T> result = new ArrayList<>();
        List<Map<String, Object>> rows = selectMap(sql, params);
        if (rows != null) {
            for (Map<String, Object> row : rows) {
                // The creator gets the raw row map, and mapToEntity then fills the object it made
                // from the CaseMap-wrapped row.
                T obj = instanceCreator.apply(row);
                result.add((T) mapToEntity(new CaseMap(row), obj));
            }
        }
        return result;
    }

    /**
     * isEntity: each row becomes a c (a Map class is filled with the columns, a bean by column
     * name); otherwise the first column of each row is converted to c.
     */
    @Override
    public <T> List<T> select(String sql, Map params, Class<T> c, boolean isEntity) throws SQLException {
        List<T> result = new ArrayList<>();
        List<Map<String, Object>> rows = selectMap(sql, params);
        if (rows == null) {
            return result;
        }
        for (Map<String, Object> row : rows) {
            if (row == null) {
                result.add(null);
            } else if (!isEntity) {
                // Takes the first value the row map iterates; for "select name from t" each
                // element is that name converted to c, and a row with no columns gives a
                // conversion of null.
                Iterator<Object> it = row.values().iterator();
                result.add((T) Convert.toObject(it.hasNext() ? it.next() : null, c));
            } else if (Map.class.isAssignableFrom(c)) {
                result.add((T) Convert.toObject(new CaseMap(row), c));
            } else {
                result.add(mapToEntity(new CaseMap(row), c));
            }
        }
        return result;
    }

    @Override
    public int executeUpdate(String sql, Map params) throws SQLException {
        // -1 is passed to the subclass as the timeout argument.
        return executeUpdate(sql, params, -1);
    }

    @Override
    public int[] executeBatch(Map<String, Map> sqls) throws SQLException {
        if (sqls == null) {
            return null;
        }
        // One executeUpdate call per entry, run one after another rather than as a JDBC batch; the
        // counts follow the map's iteration order, and an empty map gives an empty array.
        int[] result = new int[sqls.size()];
        int i = 0;
        for (Map.Entry<String, Map> e : sqls.entrySet()) {
            result[i++] = executeUpdate(e.getKey(), e.getValue());
        }
        return result;
    }

    /**
     * A connection of the database's DataSource, joined to the thread's transaction when there
     * is one; the caller closes it.
     */
    @Override
    public Connection getConnection() throws SQLException {
        return DataSourceUtils.getConnection(dataSource());
    }

    private DataSource dataSource() throws SQLException {
        // A null DataSource becomes an SQLException, so callers never see a null DataSource from
        // here.
        DataSource ds = IDBSourceFactory.instance().getDataSource(db);
        if (ds == null) {
            throw new SQLException("未注册数据库连接:" + db);
        }
        return ds;
    }

    /**
     * Read from the JDBC metadata and kept per database; null when the table does not exist (not
     * kept, so a table created later is found).
     */
    @Override
    public TableSchema getTableSchema(String tableName) throws SQLException {
        if (StringUtils.isBlank(tableName)) {
            return null;
        }
        // A null db is stored under the bucket "null". The table key is trimmed and lower-cased,
        // so "Users " and "users" share one entry.
        Map<String, TableSchema> tables = schemaCache.computeIfAbsent(String.valueOf(db).toLowerCase(), k -> new ConcurrentHashMap<>());
        String key = tableName.trim().toLowerCase();
        TableSchema schema = tables.get(key);
        if (schema != null) {
            return schema;
        }
        // Two threads that miss together may each load the schema, and the later put replaces the
        // earlier one.
        DataSource ds = dataSource();
        Connection connection = DataSourceUtils.getConnection(ds);
        try {
            schema = TableSchema.load(connection, tableName.trim());
        } finally {
            DataSourceUtils.releaseConnection(connection, ds);
        }
        if (schema != null) {
            tables.put(key, schema);
        }
        return schema;
    }

    /**
     * Forgets the schemas kept for database db and for the app's databases ("appId" and
     * "appId.xxx").
     */
    public static void clearTableSchemaCache(String db, String appId) {
        if (db != null) {
            schemaCache.remove(db.toLowerCase());
        }
        if (StringUtils.isNotBlank(appId)) {
            String prefix = appId.toLowerCase();
            // Besides the exact appId, this also drops any database named like "appId.Reporting",
            // matched in lower case.
            schemaCache.keySet().removeIf(k -> k.equals(prefix) || k.startsWith(prefix + "."));
        }
    }

    /**
     * Writes the columns the table has; null values are left to the column defaults. A Map
     * entity is written as its entries.
     */
    @Override
    public <T> int insert(T entity, String tableName) throws Exception {
        String table = tableOf(entity, tableName);
        // With skipNulls true, null properties are left out of the statement.
        Map<String, Object> values = columnValues(entity, table, true);
        if (values.isEmpty()) {
            return 0;
        }
        Map<String, Object> params = new HashMap<>();
        String sql = TableSqlBuilder.buildInsert(table, values, this::buildParamHolder, this::buildParameterName, params);
        return executeUpdate(sql, params);
    }

    /**
     * Sets every other column the table has, by the entity's key.
     */
    @Override
    public <T> int update(T entity, String tableName) throws Exception {
        String table = tableOf(entity, tableName);
        String key = keyOf(entity, table);
        Object id = idOf(entity, key);
        // skipNulls is false here, so null properties are written as NULL. The key column is then
        // removed, so it is only matched in the where clause and never set.
        Map<String, Object> values = columnValues(entity, table, false);
        values.keySet().removeIf(k -> k.equalsIgnoreCase(key));
        if (values.isEmpty()) {
            return 0;
        }
        Map<String, Object> params = new HashMap<>();
        String where = key + " = " + buildParamHolder(key);
        String sql = TableSqlBuilder.buildUpdate(table, values, where, this::buildParamHolder, this::buildParameterName, params);
        // The id is added after buildUpdate has filled params with the column values; because the
        // key column was removed from values, this is the only parameter under the key's name.
        params.put(buildParameterName(key), id);
        return executeUpdate(sql, params);
    }

    @Override
    public <T> int delete(T entity, String tableName) throws Exception {
        String table = tableOf(entity, tableName);
        String key = keyOf(entity, table);
        return deleteById(table, key, idOf(entity, key));
    }

    @Override
    public int delete(Class<?> c, Object id) throws Exception {
        String table = getTableName(c);
        String key = getKeyName(c);
        // With no key property declared on the class, the table's first primary key column is
        // used.
        if (StringUtils.isBlank(key)) {
            key = schemaKey(table);
        }
        return deleteById(table, key, id);
    }

    private int deleteById(String table, String key, Object id) throws SQLException {
        Map<String, Object> params = new HashMap<>();
        params.put(buildParameterName(key), id);
        return executeUpdate(String.format("delete from %s where %s = %s", table, key, buildParamHolder(key)), params);
    }

    /**
     * True when a row with the entity's key exists.
     */
    @Override
    public <T> boolean exist(T entity) throws Exception {
        String table = tableOf(entity, null);
        String key = keyOf(entity, table);
        Map<String, Object> params = new HashMap<>();
        params.put(buildParameterName(key), idOf(entity, key));
        // Only the first value of the first row is read, and it is converted to Long.
        List<Map<String, Object>> rows = selectMap(String.format("select count(1) from %s where %s = %s", table, key, buildParamHolder(key)), params);
        if (rows == null || rows.isEmpty() || rows.get(0) == null || rows.get(0).isEmpty()) {
            return false;
        }
        Long count = Convert.toLong(rows.get(0).values().iterator().next());
        return count != null && count > 0;
    }

    private String tableOf(Object entity, String tableName) throws SQLException {
        // A Map entity never supplies its own table name, so insert(map, null) throws; a bean with
        // a blank tableName uses getTableName(entity).
        String table = StringUtils.isBlank(tableName) && !(entity instanceof Map) ? getTableName(entity) : tableName;
        if (StringUtils.isBlank(table)) {
            throw new SQLException("未指定表名");
        }
        return table;
    }

    /**
     * The bean's key property, else the table's first primary key column.
     */
    private String keyOf(Object entity, String table) throws SQLException {
        // Map entities skip the bean lookup and always use the schema key.
        if (!(entity instanceof Map)) {
            String key = getKeyName(entity.getClass());
            if (StringUtils.isNotBlank(key)) {
                return key;
            }
        }
        return schemaKey(table);
    }

    private String schemaKey(String table) throws SQLException {
        TableSchema schema = getTableSchema(table);
        if (schema == null || schema.getKeyNames().isEmpty()) {
            throw new SQLException(String.format("表%s没有主键", table));
        }
        // With a composite key such as (orderId, line), only orderId is used, so statements built
        // from it match on that column alone.
        return schema.getKeyNames().get(0);
    }

    private Object idOf(Object entity, String key) {
        if (entity instanceof Map) {
            // For a Map entity the id is read from the map under the key column name.
            return new CaseMap((Map) entity).get(key);
        }
        // When getId yields null, the key is looked up again in the entity's property map.
        Object id = getId(entity);
        if (id == null) {
            Map values = entityToMap(entity, null);
            id = values == null ? null : new CaseMap(values).get(key);
        }
        return id;
    }

    /**
     * The entity's values of the columns the table has (all values when the schema cannot be
     * read), without nulls when skipNulls.
     */
    private Map<String, Object> columnValues(Object entity, String table, boolean skipNulls) {
        Map source = entity instanceof Map ? (Map) entity : entityToMap(entity, null);
        TableSchema schema;
        try {
            // An SQLException and a missing table both leave schema null, and then every entry is
            // written under its own key name.
            schema = getTableSchema(table);
        } catch (SQLException e) {
            schema = null;
        }
        Map<String, Object> values = new java.util.LinkedHashMap<>();
        if (source == null) {
            return values;
        }
        for (Object o : source.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            // Entries with a null key are always dropped; null values are dropped only when
            // skipNulls is set.
            if (e.getKey() == null || (skipNulls && e.getValue() == null)) {
                continue;
            }
            String column = e.getKey().toString();
            if (schema != null) {
                TableSchema.TableField field = schema.getFields().get(column);
                if (field == null) {
                    continue;
                }
                // Uses the database's spelling. The fields map ignores case, so an entity key
                // "userName" against a column "USERNAME" is written as "USERNAME", and a key with
                // no matching column is skipped.
                column = field.getFieldName();
            }
            values.put(column, e.getValue());
        }
        return values;
    }
}
