package cn.fenrovex.agp.platform.core.db;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.data.CaseMap;
import cn.fenrovex.agp.platform.core.data.table.DataTable;
import cn.fenrovex.agp.platform.core.db.dynamic.DynamicDataSourceContextHolder;
import cn.fenrovex.agp.platform.core.db.query.ADbQuery;
import cn.fenrovex.agp.platform.core.db.query.IDbQuery;
import cn.fenrovex.agp.platform.core.db.query.TableSqlBuilder;
import cn.fenrovex.agp.platform.core.db.transaction.DataSourceTransactionScope;
import cn.fenrovex.agp.platform.utils.Convert;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;

/**
 * The IDB of one registered database, running its statements through an IDbQuery. Each call
 * routes the thread to this database (and into an open DataSourceTransactionScope) for its
 * duration. Placeholders written ":name" or "?n" whose name is a key of the parameter map are
 * rewritten to the query's own placeholder form before the statement runs.
 */
public class DataBase implements IDB {
    private final String name;
    private final String routeKey;
    private final ConnectStringElement.DbTypeSection type;
    private final IDbQuery query;
    private final IParamTrancefor paramTrancefor;

    @FunctionalInterface
    private interface SqlCall<R> {
        R run() throws Exception;
    }

    public DataBase(String name, String routeKey, ConnectStringElement.DbTypeSection type, IDbQuery query) {
        this.name = name;
        this.routeKey = routeKey;
        this.type = type == null ? ConnectStringElement.DbTypeSection.MySql : type;
        this.query = query;
        this.paramTrancefor = this::convertPlaceholders;
        query.setParamTrancefor(paramTrancefor);
    }

    public String getName() {
        return name;
    }

    private <R> R call(SqlCall<R> sqlCall) {
        String old = DynamicDataSourceContextHolder.getDataSourceType();
        try {
            if (!type.isNoSql()) {
                DataSourceTransactionScope.setCurrentDataBaseName(routeKey);
            }
            return sqlCall.run();
        } catch (AppException e) {
            throw e;
        } catch (Exception e) {
            throw new AppException(e);
        } finally {
            DynamicDataSourceContextHolder.setDataSourceType(old);
        }
    }

    private String trance(String sql, Map<String, Object> params) {
        return paramTrancefor.trance(sql, params);
    }

    /**
     * Rewrites ":name" and "?n" outside quotes to buildParamHolder(name) when name is a key of
     * params (case ignored); "::" casts and existing #{...} or ${...} parts stay as they are.
     */
    private String convertPlaceholders(String sql, Map<String, Object> params) {
        if (sql == null || params == null || params.isEmpty() || query.buildParamHolder("p") == null) {
            return sql;
        }
        StringBuilder sb = new StringBuilder(sql.length() + 16);
        int len = sql.length();
        int i = 0;
        while (i < len) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"' || c == '`') {
                int end = sql.indexOf(c, i + 1);
                end = end < 0 ? len : end + 1;
                sb.append(sql, i, end);
                i = end;
                continue;
            }
            if ((c == '#' || c == '$') && i + 1 < len && sql.charAt(i + 1) == '{') {
                int end = sql.indexOf('}', i);
                end = end < 0 ? len : end + 1;
                sb.append(sql, i, end);
                i = end;
                continue;
            }
            char prev = i > 0 ? sql.charAt(i - 1) : ' ';
            if ((c == ':' || c == '?') && i + 1 < len && prev != ':' && !Character.isLetterOrDigit(prev) && prev != '_') {
                int j = i + 1;
                if (c == ':') {
                    if (Character.isLetter(sql.charAt(j)) || sql.charAt(j) == '_') {
                        while (j < len && (Character.isLetterOrDigit(sql.charAt(j)) || sql.charAt(j) == '_')) {
                            j++;
                        }
                    }
                } else {
                    while (j < len && Character.isDigit(sql.charAt(j))) {
                        j++;
                    }
                }
                if (j > i + 1) {
                    String key = findKey(params, sql.substring(i + 1, j));
                    if (key != null) {
                        sb.append(query.buildParamHolder(key));
                        i = j;
                        continue;
                    }
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    private static String findKey(Map<String, Object> params, String name) {
        if (params.containsKey(name)) {
            return name;
        }
        for (String key : params.keySet()) {
            if (name.equalsIgnoreCase(key)) {
                return key;
            }
        }
        return null;
    }

    @Override
    public String buildParamHolder(String name) {
        String holder = query.buildParamHolder(name);
        return holder == null ? ":" + name : holder;
    }

    @Override
    public String buildParameterName(String name) {
        String parameterName = query.buildParameterName(name);
        return parameterName == null ? name : parameterName;
    }

    @Override
    public String buildInsertCommand(String tableName, Map<String, Object> values) {
        return new TableSqlBuilder().buildInsertCommand(this, tableName, values, new HashMap<>());
    }

    @Override
    public String buildUpdateCommand(String tableName, Map<String, Object> values, String where) {
        return new TableSqlBuilder().buildUpdateCommand(this, tableName, values, where, new HashMap<>());
    }

    /**
     * Rows as case-insensitive maps; never null.
     */
    @Override
    public List<Map<String, Object>> selectMaps(String sql, Map<String, Object> params) {
        List<Map<String, Object>> rows = call(() -> query.selectMap(trance(sql, params), params));
        List<Map<String, Object>> result = new ArrayList<>();
        if (rows != null) {
            for (Map<String, Object> row : rows) {
                result.add(row == null ? null : new CaseMap<>(row));
            }
        }
        return result;
    }

    @Override
    public Map<String, Object> selectMapOne(String sql, Map<String, Object> params) {
        List<Map<String, Object>> rows = selectMaps(sql, params);
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Override
    public void selectMap(String sql, Map<String, Object> params, Consumer<Map<String, Object>> action) {
        for (Map<String, Object> row : selectMaps(sql, params)) {
            action.accept(row);
        }
    }

    /**
     * Rows as c: a Map class gets the columns, a simple type (String, number, date...) the first
     * column, a bean its properties by column name.
     */
    @Override
    public <T> List<T> select(String sql, Map<String, Object> params, Class<T> c) {
        List<T> list = call(() -> query.select(trance(sql, params), params, c, !isSimpleType(c)));
        return list == null ? new ArrayList<>() : list;
    }

    private static boolean isSimpleType(Class<?> c) {
        return c.isPrimitive() || c == String.class || Number.class.isAssignableFrom(c) || Date.class.isAssignableFrom(c)
            || c == Boolean.class || c == Character.class || c == byte[].class || c.isEnum();
    }

    @Override
    public <T> T selectOne(String sql, Map<String, Object> params, Class<T> c) {
        List<T> list = select(sql, params, c);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<Object> selectObjs(String sql, Map<String, Object> params) {
        List rows = call(() -> query.selectObjs(trance(sql, params), params));
        List<Object> result = new ArrayList<>();
        if (rows != null) {
            for (Object row : rows) {
                if (row instanceof Object[] && ((Object[]) row).length == 1) {
                    result.add(((Object[]) row)[0]);
                } else {
                    result.add(row);
                }
            }
        }
        return result;
    }

    @Override
    public Object selectObjOne(String sql, Map<String, Object> params) {
        List<Object> rows = selectObjs(sql, params);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The first column of the first row; null when there is no row.
     */
    @Override
    public Object executeScalar(String sql, Map<String, Object> params) {
        Object value = selectObjOne(sql, params);
        if (value instanceof Object[]) {
            Object[] row = (Object[]) value;
            return row.length == 0 ? null : row[0];
        }
        return value;
    }

    @Override
    public DataTable executeDataSet(String sql, Map<String, Object> params) {
        List<Map<String, Object>> rows = selectMaps(sql, params);
        List<String> columns = new ArrayList<>();
        if (!rows.isEmpty() && rows.get(0) != null) {
            columns.addAll(rows.get(0).keySet());
        }
        DataTable table = new DataTable(columns);
        for (Map<String, Object> row : rows) {
            table.addRow(row);
        }
        return table;
    }

    @Override
    public int executeUpdate(String sql, Map<String, Object> params) {
        return call(() -> query.executeUpdate(trance(sql, params), params));
    }

    @Override
    public int executeUpdate(String sql, Map<String, Object> params, int timeout) {
        return call(() -> query.executeUpdate(trance(sql, params), params, timeout));
    }

    @Override
    public int executeNonQuery(String sql, Map<String, Object> params) {
        return executeUpdate(sql, params);
    }

    @Override
    public int[] executeBatch(String sql, List<? extends Map> paramsList) {
        if (paramsList == null || paramsList.isEmpty()) {
            return new int[0];
        }
        String realSql = trance(sql, (Map<String, Object>) paramsList.get(0));
        return call(() -> query.executeBatch(realSql, (List<Map>) paramsList));
    }

    @Override
    public Map<String, Object> executeProcedure(String sql, Map<String, Object> params, Map<String, Integer> outTypes) {
        Map<String, Object> in = params == null ? new HashMap<>() : params;
        Map<String, Integer> out = outTypes == null ? new HashMap<>() : outTypes;
        return call(() -> query.executeProcedure(trance(sql, in), in, out));
    }

    @Override
    public String executeAnonymousProcedure(String sql, Map<String, Object> params) {
        Map<String, Object> in = params == null ? new HashMap<>() : params;
        return call(() -> query.executeAnonymousProcedure(trance(sql, in), in));
    }

    /**
     * True when a row matches every column = value of condition.
     */
    @Override
    public boolean exist(String tableName, Map<String, Object> condition) {
        Map<String, Object> params = new HashMap<>();
        String sql = "select count(1) from " + tableName + where(condition, params);
        Long count = Convert.toLong(executeScalar(sql, params));
        return count != null && count > 0;
    }

    private String where(Map<String, Object> condition, Map<String, Object> params) {
        if (condition == null || condition.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(" where ");
        boolean first = true;
        for (Map.Entry<String, Object> e : condition.entrySet()) {
            if (!first) {
                sb.append(" and ");
            }
            first = false;
            if (e.getValue() == null) {
                sb.append(e.getKey()).append(" is null");
            } else {
                sb.append(e.getKey()).append(" = ").append(buildParamHolder(e.getKey()));
                params.put(buildParameterName(e.getKey()), e.getValue());
            }
        }
        return sb.toString();
    }

    @Override
    public boolean exist(Object entity) {
        return call(() -> query.exist(entity));
    }

    @Override
    public <T> T findFirst(Class<T> c, Object id) {
        return findFirstByTable(c, query.getTableName(c), id);
    }

    /**
     * The row of tableName whose key (the class's key property, else the table's primary key)
     * equals id, as a c; null when there is none.
     */
    @Override
    public <T> T findFirstByTable(Class<T> c, String tableName, Object id) {
        String table = StringUtils.isBlank(tableName) ? query.getTableName(c) : tableName;
        String key = query.getKeyName(c);
        if (StringUtils.isBlank(key)) {
            TableSchema schema = getTableSchema(table);
            if (schema == null || schema.getKeyNames().isEmpty()) {
                throw new AppException(String.format("表%s没有主键", table));
            }
            key = schema.getKeyNames().get(0);
        }
        Map<String, Object> params = new HashMap<>();
        params.put(buildParameterName(key), id);
        return selectOne(String.format("select * from %s where %s = %s", table, key, buildParamHolder(key)), params, c);
    }

    @Override
    public <T> List<T> findAll(Class<T> c) {
        return select("select * from " + query.getTableName(c), null, c);
    }

    @Override
    public <T> long count(Class<T> c) {
        Long count = Convert.toLong(executeScalar("select count(1) from " + query.getTableName(c), null));
        return count == null ? 0 : count;
    }

    @Override
    public int insert(Object entity, String tableName) {
        if (entity instanceof List) {
            int count = 0;
            for (Object item : (List<?>) entity) {
                count += insert(item, tableName);
            }
            return count;
        }
        return call(() -> query.insert(entity, tableName));
    }

    @Override
    public int update(Object entity, String tableName) {
        if (entity instanceof List) {
            int count = 0;
            for (Object item : (List<?>) entity) {
                count += update(item, tableName);
            }
            return count;
        }
        return call(() -> query.update(entity, tableName));
    }

    @Override
    public int delete(Object entity, String tableName) {
        if (entity instanceof List) {
            int count = 0;
            for (Object item : (List<?>) entity) {
                count += delete(item, tableName);
            }
            return count;
        }
        return call(() -> query.delete(entity, tableName));
    }

    @Override
    public int update(Object entity) {
        return update(entity, null);
    }

    @Override
    public int delete(Object entity) {
        return delete(entity, null);
    }

    /**
     * Deletes the rows matching every column = value of condition (all rows when it is empty).
     */
    @Override
    public int delete(String tableName, Map<String, Object> condition) {
        Map<String, Object> params = new HashMap<>();
        return executeUpdate("delete from " + tableName + where(condition, params), params);
    }

    @Override
    public boolean hasTable(String tableName) {
        return getTableSchema(tableName) != null;
    }

    @Override
    public boolean hasField(String tableName, String fieldName) {
        TableSchema schema = getTableSchema(tableName);
        return schema != null && fieldName != null && schema.getFields().containsKey(fieldName);
    }

    /**
     * Null when the table does not exist.
     */
    @Override
    public TableSchema getTableSchema(String tableName) {
        if (StringUtils.isBlank(tableName)) {
            return null;
        }
        return call(() -> query.getTableSchema(tableName.trim()));
    }

    /**
     * Forgets the kept schemas of this database and of the app's databases.
     */
    @Override
    public void clearTableSchemaCache(String appId) {
        ADbQuery.clearTableSchemaCache(routeKey, appId);
    }

    @Override
    public String getDbType() {
        return type.name();
    }

    @Override
    public int getDbVendor() {
        return type.getVendor();
    }

    @Override
    public Dialect getDialect() {
        Dialect dialect = query.getDialect();
        return dialect == null ? new Dialect(type) : dialect;
    }

    /**
     * The database server's current time; the local time for stores without SQL time.
     */
    @Override
    public Date getDbTime() {
        String sql = getDialect().getDbTimeSql();
        if (sql == null) {
            return new Date();
        }
        Object value = executeScalar(sql, null);
        if (value instanceof LocalDateTime) {
            return Date.from(((LocalDateTime) value).atZone(ZoneId.systemDefault()).toInstant());
        }
        if (value instanceof OffsetDateTime) {
            return Date.from(((OffsetDateTime) value).toInstant());
        }
        if (value instanceof LocalDate) {
            return Date.from(((LocalDate) value).atStartOfDay(ZoneId.systemDefault()).toInstant());
        }
        Date date = value == null ? null : Convert.toDate(value);
        return date == null ? new Date() : date;
    }
}
