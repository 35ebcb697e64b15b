/*
 * Routes most SQL service calls to an IDB handle that is looked up by database name and cached per
 * name. Most of these calls wrap any exception in AppException. A blank database name resolves to
 * the current app's default database. The dictionary-driven insert, update, delete and
 * fillDictionary methods build their SQL from an IResDataDict: toSaveEntity drops keys that are
 * not stored columns, TableSqlBuilder or a format string produces the command, and update and
 * delete append the current user's power-range filter from DataSourceService before executing.
 */
package cn.fenrovex.agp.module.db;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.data.CaseMap;
import cn.fenrovex.agp.platform.core.data.DataType;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.core.data.IResDictField;
import cn.fenrovex.agp.platform.core.data.table.DataTable;
import cn.fenrovex.agp.platform.core.db.ConnectStringElement;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.db.TableSchema;
import cn.fenrovex.agp.platform.core.db.dynamic.IDBSourceFactory;
import cn.fenrovex.agp.platform.core.db.query.TableSqlBuilder;
import cn.fenrovex.agp.platform.core.paramer.ExpressHelper;
import cn.fenrovex.agp.service.core.DBService;
import cn.fenrovex.agp.service.core.DataSourceService;
import cn.fenrovex.agp.service.core.util.DbHelper;
import cn.fenrovex.agp.service.model.datasource.GetUserRangeArgument;
import cn.fenrovex.agp.service.model.datasource.SysUserRange;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public class SqlServiceImpl implements DBService.SqlService {


    /**
     * Cache of IDB handles keyed by the resolved database name. No shown code removes entries, so
     * the first handle created for a name serves every later call. All access in the shown code
     * goes through the synchronized getDataBase.
     */
    Map<String, IDB> dbmap =
            new ConcurrentHashMap<String, IDB>();

    /**
     * Resolves without an explicit app id, so a blank name falls back to whatever
     * AppContext.getCurrentAppId(null) yields.
     */
    synchronized IDB getDataBase(String db) {
        return getDataBase(db, null);
    }

    /**
     * Resolves and caches a handle under the instance lock, so two threads missing the same name
     * cannot both create one. For example, with a blank db: if the app id comes back as "app1",
     * the key becomes "app1.Default"; if it comes back null, the key becomes "Default". A
     * non-blank db is used verbatim as the key.
     */
    synchronized IDB getDataBase(String db, String appId) {
        if (StringUtils.isBlank(db)) {
            //default 数据库
            appId = cn.fenrovex.agp.platform.core.app.AppContext.getCurrentAppId(appId);
            db  = appId == null ? "Default" : appId + ".Default";
        }
        // A cache hit returns the existing handle without touching DbHelper.
        if (dbmap.containsKey(db)) {
            return dbmap.get(db);
        }
        // The new handle is stored before it is returned, so later calls with the same name reuse
        // it.
        IDB dataBase = createDataBase(db);
        dbmap.put(db, dataBase);
        return dbmap.get(db);
    }

    /**
     * Delegates to DbHelper.createDataBase and is reached only from getDataBase on a cache miss,
     * while the lock is held.
     */
    IDB createDataBase(String name) {
        return DbHelper.createDataBase(name);
    }

    @Override
    public Date getDbTime(String db) {
        return getDataBase(db).getDbTime();
    }

    @Override
    public String buildParameterName(String dbName, String columnName) {
        return getDataBase(dbName).buildParameterName(columnName);
    }

    @Override
    public String buildParamHolder(String dbName, String columnName) {
        return getDataBase(dbName).buildParamHolder(columnName);
    }

    @Override
    public <T> java.util.List<T> select(String dbName, String sql, Map<String, Object> params, Class<T> c) {
        // Wraps any failure in AppException with the original exception as its cause. Methods
        // without this try block pass IDB exceptions through unchanged.
        try {
            return getDataBase(dbName).select(sql, params, c);
        } catch (Exception e) {
            throw new AppException(e);
        }
    }

    @Override
    public <T> T selectOne(String dbName, String cmd, Map<String, Object> params, Class<T> c) {
        try {
            return getDataBase(dbName).selectOne(cmd, params, c);
        } catch (Exception e) {
            throw new AppException(e);
        }
    }

    /**
     * Has no try block, so whatever selectMaps throws reaches the caller unwrapped, unlike select
     * and selectOne.
     */
    @Override
    public List<Map<String, Object>> selectMaps(String dbName, String sql, Map<String, Object> params) {
        return getDataBase(dbName).selectMaps(sql, params);
    }

    @Override
    public Map<String, Object> selectMapOne(String dbName, String sql, Map<String, Object> params) {
        return getDataBase(dbName).selectMapOne(sql, params);
    }

    @Override
    public java.util.List selectObjs(String dbname, String sql, Map<String, Object> params) {
        try {
            return getDataBase(dbname).selectObjs(sql, params);
        } catch (Exception e) {
            throw new AppException(e);
        }
    }

    @Override
    public Object selectObjOne(String dbName, String cmd, Map<String, Object> params) {
        try {
            return getDataBase(dbName).selectObjOne(cmd, params);
        } catch (Exception e) {
            throw new AppException(e);
        }
    }

    @Override
    public Object executeScalar(String dbName, String cmd, Map<String, Object> params) {
        try {
            return getDataBase(dbName).executeScalar(cmd, params);
        } catch (Exception e) {
            throw new AppException(e);
        }
    }

    @Override
    public int executeUpdate(String dbName, String cmd, Map<String, Object> params) {
        return getDataBase(dbName).executeUpdate(cmd, params);
    }

    @Override
    public void executeNonQuery(String dbName, String cmd, Map<String, Object> params) {
        try {
            getDataBase(dbName).executeNonQuery(cmd, params);
        } catch (Exception e) {
            throw new AppException(e);
        }
    }

    @Override
    public int insert(String dbName, Object entity, String tableName) {
        try {
            return getDataBase(dbName).insert(entity, tableName);
        } catch (Exception e) {
            throw new AppException(e);
        }
    }

    @Override
    public int update(String dbName, Object entity, String tableName) {
        try {
            return getDataBase(dbName).update(entity, tableName);
        } catch (Exception e) {
            throw new AppException(e);
        }
    }

    @Override
    public int delete(String dbName, Object entity, String tableName) {
        try {
            return getDataBase(dbName).delete(entity, tableName);
        } catch (Exception e) {
            throw new AppException(e);
        }
    }

    @Override
    public int delete(String dbName, String tableName, Map<String, Object> condition) {
        try {
            return getDataBase(dbName).delete(tableName, condition);
        } catch (Exception e) {
            throw new AppException(e);
        }
    }

    @Override
    public DataTable executeDataSet(String dbName, String sql, Map<String, Object> params) {
        return getDataBase(dbName).executeDataSet(sql, params);
    }

    @Override
    public String executeAnonymousProcedure(String dbName, String sql, Map<String, Object> params) {
        return getDataBase(dbName).executeAnonymousProcedure(sql, params);
    }

    @Override
    public boolean hasTable(String dbName, String name) {
        return getDataBase(dbName).hasTable(name);
    }

    @Override
    public boolean hasField(String dbName, String storageName, String columnName) {
        return getDataBase(dbName).hasField(storageName, columnName);
    }

    @Override
    public boolean exist(String dbName, String tableName, Map condition) {
        try {
            return getDataBase(dbName).exist(tableName, condition);
        } catch (Exception e) {
            throw new AppException(e);
        }
    }

    /**
     * Deletes one row by primary key. For table T with key column K, the SQL is "delete from T
     * where K = <holder>", with the holder text taken from the database's dialect and keyId bound
     * under the key column name.
     */
    @Override
    public int delete(String dbName, IResDataDict dict, Object keyId) {
        IDB db = getDataBase(dbName);

        String tableName = dict.getStorageName();
        String keyName = dict.getKeyColumnName();
        Map<String, Object> params = new CaseMap();


        String sql = String.format("delete from %s where %s = %s ", tableName, keyName, db.buildParamHolder(keyName));
        params.put(keyName, keyId);
        // With no current user, the id is null and the range lookup still runs with that null.
        String userId = AppContext.getCurrentUser() != null ? AppContext.getCurrentUser().getId() : null;

        GetUserRangeArgument garg = new GetUserRangeArgument();
        garg.setUserId(userId);
        garg.setResId(dict.getResId());
        SysUserRange userRange = DataSourceService.instance().getUserRange(garg);
        // An empty branch means no range applies, so the statement deletes by key alone.
        if (userRange == null || StringUtils.isBlank(userRange.getDeletePowerRange())) {

        } else {

            // The range expression is wrapped in parentheses so any OR inside it cannot widen the
            // key condition. The whole SQL then goes through ExpressHelper.replaceCommand, but
            // only when a range was appended.
            sql = sql + " and (" + userRange.getDeletePowerRange() + ")";
            sql = ExpressHelper.replaceCommand(null,sql);
        }

        return db.executeUpdate(sql, params);
    }

    /**
     * Updates one row by primary key. The where text is built before the update command and passed
     * to the builder. Only columns kept by toSaveEntity are written.
     */
    @Override
    public int update(String dbName, IResDataDict dict, Object keyId, Map<String, Object> entity) {
        IDB db = getDataBase(dbName);

        String tableName = dict.getStorageName();
        String keyName = dict.getKeyColumnName();
        String where = String.format("%s = %s", keyName, db.buildParamHolder(keyName));
        TableSqlBuilder sqlBuilder = new TableSqlBuilder();
        Map<String, Object> params = new HashMap<String, Object>();

        Map<String, Object> saveEntity = toSaveEntity(dict, entity);
        // The builder fills params with the entity values; the key value is added afterwards.
        String sql = sqlBuilder.buildUpdateCommand(db, tableName, saveEntity, where, params);
        // Set after the builder runs, so this entry always holds keyId, overwriting any value the
        // builder stored under the same name.
        params.put(keyName, keyId);
        //添加权限拦截
        String userId = AppContext.getCurrentUser() != null ? AppContext.getCurrentUser().getId() : null;

        GetUserRangeArgument garg = new GetUserRangeArgument();
        garg.setUserId(userId);
        garg.setResId(dict.getResId());
        SysUserRange userRange = DataSourceService.instance().getUserRange(garg);
        if (userRange == null || StringUtils.isBlank(userRange.getUpdatePowerRange())) {

        } else {

            // Appended in parentheses for the same precedence reason as in delete; replaceCommand
            // runs only in this branch.
            sql = sql + " and (" + userRange.getUpdatePowerRange() + ")";
            sql = ExpressHelper.replaceCommand(null,sql);
        }

        return db.executeUpdate(sql, params);
    }

    /**
     * Returns a CaseMap holding only the entity keys that match a non-virtual dictionary column.
     * For example, with {name:"a", tmp:1}, where tmp has no column, the result is {name:"a"}. An
     * empty entity gives an empty map.
     */
    private Map<String, Object> toSaveEntity(IResDataDict dict, Map<String, Object> entity) {
        Map<String, Object> saveentity = new CaseMap(entity);

        IResDictField col = null;
        // Iterates over a snapshot of the keys because removing from the key set while iterating
        // it would break the iteration.
        for (String key : new ArrayList<String>(saveentity.keySet())) {
            col = dict.getColumn(key);
            if (col == null || col.isVirtualColumn()) {
                saveentity.remove(key);
            }

        }
        return saveentity;
    }

    /**
     * Inserts a dictionary entity and returns the count reported by the IDB call.
     */
    @Override
    public int insert(String dbName, IResDataDict dict, Map<String, Object> entity) {
        int result = 0;
        IDB db = getDataBase(dbName);
        String tableName = dict.getStorageName();
        Map<String, Object> saveEntity = toSaveEntity(dict, entity);

        // InfluxDb handles are given the filtered map directly. Every other type gets a generated
        // INSERT statement. The comparison is a case-sensitive match against the enum constant's
        // name.
        if (db.getDbType().equals(ConnectStringElement.DbTypeSection.InfluxDb.name())) {
            result = db.insert(saveEntity, tableName);
        } else {
            TableSqlBuilder sqlBuilder = new TableSqlBuilder();

            Map<String, Object> params = new CaseMap();
            String sql = sqlBuilder.buildInsertCommand(db, tableName, saveEntity, params);
            result = db.executeUpdate(sql, params);
        }
        return result;
    }

    /**
     * Reads the named fields of one row into dict. It returns false without querying when the key
     * mode is 1 and keyId is not numeric: "abc" is rejected, while "42" proceeds.
     */
    @Override
    public boolean fillDictionary(String dbName, IResDataDict resDict, Object keyId, String[] fieldNames, Map<String, Object> dict) {
        IDB db = getDataBase(dbName);
        TableSqlBuilder sqlBuilder = new TableSqlBuilder();
        String tableName = resDict.getStorageName();
        String keyName = resDict.getKeyColumnName();
        // 主键值模式为 1 时，非数字的主键不查询
        if (resDict.getPkvaluemode() != null && resDict.getPkvaluemode() == 1
                && !isNumber(keyId)) {
            return false;
        }
        String whereFilter = String.format("%s = %s", keyName, db.buildParamHolder(keyName));
        List<String> fields = new ArrayList<String>();
        IResDictField rescol = null;
        // Keeps only names that map to a stored column. Unknown, virtual and expression columns
        // are skipped, since they have no physical field to select.
        for (String v : fieldNames) {
            rescol = resDict.getColumn(v);
            if (rescol != null && !rescol.isVirtualColumn() && !rescol.isExpressColumn()) {
                fields.add(v);
            }
        }
        String sql = sqlBuilder.buildSelectCommand(tableName, fields, whereFilter, db.getDbType());
        Map<String, Object> params = new CaseMap();
        params.put(keyName, keyId);

        // At most one row is expected. When no row matches, dict is left untouched and the method
        // returns false.
        Map map = db.selectMapOne(sql, params);
        if (map != null) {
            // Row values overwrite any entries already in dict that have the same keys.
            dict.putAll(map);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tests whether value.toString() parses as a double. "12.5", " 7 " and "1e3" all pass. "abc"
     * fails, and a null value fails through the NullPointerException caught below.
     * Double.parseDouble also accepts "NaN" and "Infinity".
     */
    protected boolean isNumber(Object value) {
        try {
            Double.valueOf(Double.parseDouble(value.toString()));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public String buildDateTime(String dbName, String date, DataType type) {
        // Produces a date literal in the dialect of the named database.
        return getDataBase(dbName).getDialect().buildDateTime(date, type);
    }

    @Override
    public void executeBatch(String dbName, String cmd, List<Map> mapList) {
        try {
            getDataBase(dbName).executeBatch(cmd, mapList);
        } catch (Exception e) {
            throw new cn.fenrovex.agp.platform.core.app.AppException(e);
        }
    }

    @Override
    public Map<String, Object> executeProcedure(String dbName, String sqlText, Map<String, Object> params, Map<String, Integer> outTypes) {
        try {
            return getDataBase(dbName).executeProcedure(sqlText, params, outTypes);
        } catch (Exception e) {
            throw new cn.fenrovex.agp.platform.core.app.AppException(e);
        }
    }

    @Override
    public int executeUpdate(String dbName, String cmd, Map<String, Object> params, int timeOut) {
        try {
            return getDataBase(dbName).executeUpdate(cmd, params, timeOut);
        } catch (Exception e) {
            throw new cn.fenrovex.agp.platform.core.app.AppException(e);
        }
    }

    @Override
    public <T1> List<T1> findAll(String dbName, Class<T1> c) {
        try {
            return getDataBase(dbName).findAll(c);
        } catch (Exception e) {
            throw new cn.fenrovex.agp.platform.core.app.AppException(e);
        }
    }

    /**
     * Looks up an entity by id in an explicitly named table through findFirstByTable.
     */
    @Override
    public <T1> T1 findFirst(String dbName, Class<T1> c, String tableName, Object id) {
        try {
            return getDataBase(dbName).findFirstByTable(c, tableName, id);
        } catch (Exception e) {
            throw new cn.fenrovex.agp.platform.core.app.AppException(e);
        }
    }

    @Override
    public <T> long count(String dbName, Class<T> c) {
        try {
            return getDataBase(dbName).count(c);
        } catch (Exception e) {
            throw new cn.fenrovex.agp.platform.core.app.AppException(e);
        }
    }

    @Override
    public <T> boolean exist(String dbName, T t) {
        try {
            return getDataBase(dbName).exist(t);
        } catch (Exception e) {
            throw new cn.fenrovex.agp.platform.core.app.AppException(e);
        }
    }


    /**
     * Bypasses dbmap and the blank-name default, so dbName goes to the factory exactly as given.
     */
    @Override
    public Object getDataSource(String dbName) {
        return IDBSourceFactory.instance().getDataSource(dbName);
    }

    @Override
    public cn.fenrovex.agp.platform.core.db.TableSchema getTableSchema(String dbName, String table) {
        return getDataBase(dbName).getTableSchema(table);
    }

    /**
     * Always targets "<appId>.Default", where appId is whatever getCurrentAppId returns for the
     * argument. Because that name is never blank, getDataBase uses it verbatim rather than
     * applying the default resolution.
     */
    @Override
    public void clearTableSchemaCache(String appId) {
        String dbName = AppContext.getCurrentAppId(appId) + ".Default";
        getDataBase(dbName).clearTableSchemaCache(appId);
    }


}
