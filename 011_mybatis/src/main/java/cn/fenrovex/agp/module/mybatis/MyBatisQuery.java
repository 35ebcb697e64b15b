/*
 * Runs raw SQL text through MyBatis by placing the statement and the current database name under
 * reserved map keys and passing the map to fixed mapped statements: selectListByFullSql,
 * updateByFullSql and selectMapWithCallable. Before a query or update runs, createMemTable turns
 * entries keyed TEMPTABLE_DATA_<name> into provider-built in-memory tables. Their SQL fragments
 * replace the table name in the statement, and their values are added as parameters. selectMap and
 * the session-based executeUpdate set the reserved keys, then in a finally block restore or remove
 * them and close the temporary-table records. The batch methods open their own BATCH-executor
 * session and end it through finishBatch.
 */
package cn.fenrovex.agp.module.mybatis;

import cn.fenrovex.agp.module.db.BulkCopyRecord;
import cn.fenrovex.agp.module.db.DbFunctionProvider;
import cn.fenrovex.agp.platform.core.data.CaseMap;
import cn.fenrovex.agp.platform.core.db.dynamic.TargetDataSourceUnEnable;
import cn.fenrovex.agp.platform.core.db.query.ADbQuery;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.apache.ibatis.executor.BatchResult;
import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.type.JdbcType;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.context.annotation.Scope;
import org.springframework.dao.RecoverableDataAccessException;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a new instance, so the database chosen through setDb belongs
 * to that one instance.
 */
@Component("MyBatisQuery")
@Scope("prototype")
public class MyBatisQuery extends ADbQuery {
    /**
     * Reserved parameter key that carries the final SQL text to the mapped statements. Any caller
     * value already under this key is saved and put back after selectMap and executeUpdate.
     */
    public static final String sqlKey = "__sql__";
    /**
     * Reserved parameter key that carries getDb() to the mapped statements. It is saved and
     * restored the same way as sqlKey.
     */
    public static final String dbKey = "__database__";

    public static final String databaseNameKey ="databaseName";

    @Resource
    SqlSessionTemplate sqlSessionTemplate;
    public MyBatisQuery() {
    }

    /**
     * Overridden only to carry this annotation; the behaviour is the superclass's.
     */
    @TargetDataSourceUnEnable
    @Override
    public void setDb(String db) {
        super.setDb(db);
    }

    /**
     * Matches whitespace followed by ':' or '@' and an identifier that starts with a letter; group
     * 2 is the bare name. For example, in "call p( :res)" group() is " :res" and group(2) is
     * "res". The leading whitespace is part of the match, so it is removed along with the marker
     * when replaced.
     */
    static final Pattern paramPattern = Pattern.compile("\\s+(:|@)([a-zA-Z]+[a-zA-Z0-9_]*)");

    /**
     * Returns the SQL unchanged and ignores params. Every execution path still passes its
     * statement through here before storing it under sqlKey.
     */
    String tranceSql(String sql, Map<String, Object> params) {
        return sql;
    }

    @Override
    public List<Map<String, Object>> selectMap(String sql, Map params) throws SQLException {
        // Works on a copy, so the reserved keys and the generated temp-table parameters never
        // reach the caller's map. Null params give an empty copy.
        HashMap tempParam = new HashMap();
        Map relParam;
        if (params != null) {
            tempParam.putAll(params);
        }
        relParam = tempParam;
        String relSql = tranceSql(sql, relParam);
        // Records whether each reserved key was present, and its value, so the finally block can
        // put it back or remove it.
        boolean containKey_sql = relParam.containsKey(sqlKey);
        Object bak_sql_value = relParam.get(sqlKey);
        boolean containKey_database = relParam.containsKey(dbKey);
        Object bak_database_value = relParam.get(dbKey);
        BatchData batCtx=null;
        try {
            relParam.put(sqlKey, relSql);
            relParam.put(dbKey, getDb());
            try {
                // Returns null when no TEMPTABLE_DATA_ entry produced a table. Otherwise retSql is
                // the statement with table names replaced by provider fragments.
                batCtx=createMemTable(relParam,relSql);
                if(batCtx!=null && !StringUtils.isBlank(batCtx.retSql)){
                    relParam.put(sqlKey, batCtx.retSql);

                }
            } catch (Exception e) {
                // Any temp-table failure is wrapped as SQLException, so it also passes through the
                // catch below, which prints the message with the SQL.
                throw new SQLException(e);
            }
            // The mapped statement receives the whole map, with the SQL under sqlKey and the
            // database under dbKey.
            return this.sqlSessionTemplate.selectList("selectListByFullSql", relParam);
        } catch (SQLException sex) {
            System.out.println(sex.getMessage() + ":" + relSql);
            throw sex;
        } finally {
            if (containKey_sql) {
                relParam.put(sqlKey, bak_sql_value);
            } else {
                relParam.remove(sqlKey);
            }
            if (containKey_database) {
                relParam.put(dbKey, bak_database_value);
            } else {
                relParam.remove(dbKey);
            }

            // Closes the temporary-table records whether the query succeeded or threw.
            if (batCtx!=null) {
                batCtx.close();
            }
        }
    }

    @Override
    public List selectObjs(String sql, Map params) throws SQLException {
        // Turns each row map into an Object[] in that map's own iteration order. Null rows are
        // skipped, and a null result is passed through unchanged.
        List<Map<String, Object>> listmap = selectMap(sql, params);
        if (listmap == null) return listmap;
        List<Object[]> list = new ArrayList<>();
        listmap.forEach(row -> {
            if (row != null && row.values() != null) {
                list.add(row.values().toArray());
            }
        });
        return list;
    }

    @Override
    public int executeUpdate(String sql, Map params, int timeout) throws SQLException {
        return executeUpdate(sqlSessionTemplate, sql, params, timeout);
    }
    /**
     * Holds the rewritten SQL, the connection used to build the temporary tables, and the cleanup
     * callbacks that close() runs in list order.
     */
    private static class BatchData{
        Connection connection;
        List<Function<BatchData,Object>> callbacks=new ArrayList<>();
        String retSql;
        public void close(){
            try {
                for (Function<BatchData, Object> callback : callbacks) {
                    callback.apply(this);
                }
            }catch (Throwable e){

            }
        }

    }
    /**
     * Builds a MyBatis placeholder for the parameter's sample name, with jdbcType taken from the
     * type code. For example, code 4 (Types.INTEGER) for name p gives "#{p,jdbcType=INTEGER}".
     * STRUCT types also name MybatisStructTypeHandler as the type handler.
     */
    private String buildMyBatisParameter(DbFunctionProvider.DbParamInfo pm,DbFunctionProvider.DbTypeInfo info){
        String name=pm.getSampleName();
        if(info.getType()==java.sql.JDBCType.STRUCT.getVendorTypeNumber()) {
            return String.format("#{%s,jdbcType=%s,typeHandler=cn.fenrovex.agp.module.mybatis.MybatisStructTypeHandler}", name,JdbcType.STRUCT.toString());
        }
        return String.format("#{%s,jdbcType=%s}", name,JdbcType.forCode(info.getType()).toString());
    }
    /**
     * For each record, the provider creates the in-memory table on the shared connection and
     * returns a SQL fragment. Each parameter name inside the fragment becomes a MyBatis
     * placeholder, and its value is stored in params under the sample name. The fragment then
     * replaces the table name in the statement.
     */
    private BatchData createMemTable(Map params,String sql) throws Exception{
        Object[] info=abstractMemTableInfo(params,sql);
        if(info==null){
            return null;
        }
        List<BulkCopyRecord> records = (List<BulkCopyRecord>) info[0];
        Connection connection=(Connection)info[1];
        DbFunctionProvider provider=(DbFunctionProvider)info[2];
        String realSql=sql;
        try{
            for (BulkCopyRecord record : records) {
                String retSqlPart = provider.createMemTable(connection, record);
                record.setStructuredType(connection, "type_batch_record");
                if (!StringUtils.isBlank(retSqlPart)) {
                    List<DbFunctionProvider.DbParamInfo> paramInfos = record.getParameters();
                    if (paramInfos != null && paramInfos.size() > 0) {
                        for (DbFunctionProvider.DbParamInfo paramInfo : paramInfos) {
                            DbFunctionProvider.DbTypeInfo dbType = paramInfo.getDbType();
                            retSqlPart = retSqlPart.replace(paramInfo.getName(), this.buildMyBatisParameter(paramInfo,dbType));
                            params.put(paramInfo.getSampleName(), paramInfo.getValue());
                        }
                    }
                    // String.replace substitutes every occurrence of the table name text. For
                    // example, with table name ORDERS, "select * from ORDERS" becomes "select *
                    // from " followed by the fragment.
                    realSql=realSql.replace(record.getTableName(), retSqlPart);
                }
            }
            BatchData data=new BatchData();
            data.retSql =realSql;
            data.connection=connection;
            // Record cleanup is deferred to BatchData.close(), which the callers run in their
            // finally blocks after the statement has executed.
            data.callbacks.add((batch)->{
                for (BulkCopyRecord recordItem : records) {
                    recordItem.close();
                }
                return null;
            });
            return data;
        }catch (Throwable e){
            for (BulkCopyRecord record : records) {
                record.close();
            }
            throw  e;
        }
    }
    /**
     * Scans the String keys of params. A key is matched against the prefix TEMPTABLE_DATA_ after
     * upper-casing, so the prefix is case-insensitive. The connection and provider are fetched
     * only when the first match is found. Returns {records, connection, provider}, or null when no
     * table could be defined.
     */
    private Object[] abstractMemTableInfo(Map params,String sql) throws Exception{
        Connection connection=null;
        DbFunctionProvider provider=null;
        List<BulkCopyRecord> memRecords=null;
        for (Object entry : params.keySet()) {
            if(!(entry instanceof String)){
                continue;
            }
            String rawKey=(String)entry;
            String key=rawKey.toUpperCase();
            if(key.startsWith("TEMPTABLE_DATA_")){
                if(connection==null){
                    connection=sqlSessionTemplate.getConnection().unwrap(Connection.class);
                    provider= DbFunctionProvider.getProvider(connection);
                }
                // The table name keeps the key's original case. For example,
                // "temptable_data_Orders" gives "Orders".
                String tableName=rawKey.substring(15);//去掉"TEMPTABLE_DATA_"
                List<Map> data=null;
                Object raw=params.get(rawKey);
                //目前支持set以及迭代器
                if(raw instanceof List){
                    data=(List)raw;
                }else if(raw instanceof Iterable){
                    data=new ArrayList<>();
                    for (Object item : ((Iterable)raw)) {
                        if(item instanceof Map){
                            data.add((Map)item);
                        }else {
                            throw new RuntimeException();
                        }
                    }
                }else {
                    data=new ArrayList<>();
                }
                // Unlike the data key, the schema key is looked up with the exact prefix
                // TEMPTABLE_FIELD_ and the table name in its original case.
                String schema=(String)params.get("TEMPTABLE_FIELD_"+tableName);
                if(StringUtils.isBlank(schema) && data.size()==0){
                    continue;//如果数据和schema都为空，无法定义表结构
                }
//              如果数据不为空，但是schema为空，这将自动分析各个的schema
                List<DbFunctionProvider.DbTypeInfo> types=new ArrayList<>();
                List<String> names=new ArrayList<>();
                if(!StringUtils.isBlank(schema)){
                    // The schema is "name:type" pairs separated by commas. Each type string goes
                    // to provider.buildTypePart, and a pair whose type builds to null is dropped.
                    // A pair without ':' throws ArrayIndexOutOfBoundsException.
                    for (String s : schema.split(",")){
                        String[] nameType=s.split(":");
                        DbFunctionProvider.DbTypeInfo buildType = provider.buildTypePart(nameType[1]);
                        if(buildType!=null){
                            names.add(nameType[0]);
                            types.add(buildType);
                        }
                    }
                }else {
                    // Columns are the union of the rows' String keys in first-seen order. Each
                    // column's type comes from its first non-null value, or String when every
                    // value is null. For example, rows [{a:null,b:1},{a:"x"}] give a as String and
                    // b as Integer.
                    LinkedHashSet<String> fieldNames=new LinkedHashSet<>();
                    for (Map row : data) {
                        for (Object field : row.keySet()) {
                            if(field instanceof String){
                                fieldNames.add((String)field);
                            }
                        }
                    }
                    for (String fieldName : fieldNames) {
                        Class valueType=null;
                        for (Map row : data) {
                            Object value = row.get(fieldName);
                            if(value!=null){
                                valueType=value.getClass();
                                break;
                            }
                        }
                        if(valueType==null){
                            valueType=String.class;
                        }
                        DbFunctionProvider.DbTypeInfo buildType = provider.buildTypePart(valueType);
                        if(buildType!=null){
                            names.add(fieldName);
                            types.add(buildType);
                        }
                    }
                }
                // Columns are added in the same order in which names and types were collected, so
                // the two lists stay paired by index.
                BulkCopyRecord record=provider.createBulkCopy();
                record.setMapList(data);
                record.setTableName(tableName);
                for (int i = 0; i < types.size(); i++) {
                    record.addColumn(names.get(i),types.get(i));
                }
                if(memRecords==null){
                    memRecords=new ArrayList<>();
                }
                memRecords.add(record);
            }
        }
        if(memRecords==null || memRecords.size()==0 || provider==null){
            return null;
        }else {
            return new Object[]{memRecords,connection,provider};
        }
    }
    /**
     * Unlike selectMap, this writes into the caller's map, creating one for null. The reserved
     * keys are restored in finally, but parameters added by createMemTable stay in the map.
     */
    int executeUpdate(SqlSession sqlSession, String sql, Map params, int timeout) throws SQLException {
        if (params == null) params = new HashMap();
        String relSql = tranceSql(sql, params);
        boolean containKey_sql = params.containsKey(sqlKey);
        Object bak_sql_value = params.get(sqlKey);
        boolean containKey_database = params.containsKey(dbKey);
        Object bak_database_value = params.get(dbKey);
        BatchData batCtx=null;
        int result=0;
        try {
            params.put(sqlKey, relSql);
            params.put(dbKey, getDb());
            try {
                batCtx=createMemTable(params,relSql);
                if(batCtx!=null && !StringUtils.isBlank(batCtx.retSql)){
                    params.put(sqlKey, batCtx.retSql);
                }
            } catch (Exception e) {
                throw new SQLException(e);
            }
            try {
                // On RecoverableDataAccessException it waits 2000 ms and retries once, and a
                // second failure propagates. If the sleep is interrupted, the method returns 0.
                result = sqlSession.update("updateByFullSql", params);
            }catch (RecoverableDataAccessException e){
                e.printStackTrace();
                try{
                    Thread.sleep(2000);
                    result = sqlSession.update("updateByFullSql", params);
                }catch (InterruptedException e2){
                    e2.printStackTrace();
                }
            }
            return result;
        } finally {
            if (containKey_sql) {
                params.put(sqlKey, bak_sql_value);
            } else {
                params.remove(sqlKey);
            }
            if (containKey_database) {
                params.put(dbKey, bak_database_value);
            } else {
                params.remove(dbKey);
            }

            if (batCtx!=null) {
                batCtx.close();
            }
        }
    }

    public int executeUpdate(String sql, Map params) throws SQLException {
        // A timeout of -1 is passed on to the three-argument overload.
        return executeUpdate(sql, params, -1);
    }

    /**
     * Gives the action a fresh BATCH-executor session, and finishBatch flushes, commits and closes
     * it even if the action throws. A null action returns null without opening a session.
     */
    public <T> T executeBatch(Function<SqlSession,T> action) throws SQLException{
        if(action==null){
            return null;
        }
        SqlSession sqlSession = sqlSessionTemplate.getSqlSessionFactory().openSession(ExecutorType.BATCH);
        T result = null;
        try {
            result = action.apply(sqlSession);
        } finally {
            finishBatch(sqlSession);
        }
        return result;
    }

    /**
     * Flushes, commits and clears the batch session, and closes it even when one of those fails.
     */
    private static List<BatchResult> finishBatch(SqlSession sqlSession) {
        try {
            List<BatchResult> results = sqlSession.flushStatements();
            sqlSession.commit();
            sqlSession.clearCache();
            return results;
        } finally {
            sqlSession.close();
        }
    }
    /**
     * Runs each key as SQL with its value map as parameters in one batch session. Position i of
     * the result takes the first update count of the i-th BatchResult, and any remaining positions
     * stay 0. Null input returns null.
     */
    public int[] executeBatch(Map<String, Map> sqls) throws SQLException {
        if(sqls==null){
            return null;
        }
        SqlSession sqlSession = sqlSessionTemplate.getSqlSessionFactory().openSession(ExecutorType.BATCH, false);
        int[] result = new int[sqls.size()];
        try {
            for(Map.Entry<String, Map> entry:sqls.entrySet()){
                executeUpdate(sqlSession, entry.getKey(), entry.getValue(),-1);
            }
        } finally {
            List<BatchResult> results = finishBatch(sqlSession);
            for (int i = 0; i < results.size(); i++) {
                result[i]=results.get(i).getUpdateCounts()[0];
            }
        }
        return result;
    }

    @Override
    public int[] executeBatch(String sql, List<Map> list) throws SQLException {
        if(list==null){
            return null;
        }
        int[] result = new int[list.size()];
        SqlSession sqlSession = sqlSessionTemplate.getSqlSessionFactory().openSession(ExecutorType.BATCH, false);
        try {
            for (int i = 0; i < list.size(); i++) {
                executeUpdate(sqlSession, sql, list.get(i),-1);
            }
        } finally {
            List<BatchResult> results = finishBatch(sqlSession);
            if (!results.isEmpty()) {
                result = results.get(0).getUpdateCounts();
            }
            for (int i = 0; i < result.length; i++) {
                result[i] = result[i]==-2? 1:result[i];//jdbc3规格如果批量执行update|insert|delete而未知结果数，返回值将是-2
            }
        }
        return result;
    }

    @Override
    public Object selectRowSet(String sql, Map params) throws SQLException {
        // Unlike the other query paths, the reserved keys are written into the caller's map and
        // left there.
        if (params == null) params = new HashMap();
        String relSql = tranceSql(sql, params);
        params.put(sqlKey, relSql);
        params.put(dbKey, getDb());
        // This path does no temp-table rewriting or record cleanup, and it returns the same list
        // of row maps as selectMap.
        return sqlSessionTemplate.selectList("selectListByFullSql", params);
    }

    @Override
    public String executeAnonymousProcedure(String sql, Map<String, Object> params) throws SQLException {
        Map<String, Integer> types = new HashMap<>();
        try {
            Map<String, Object> retMap = executeProcedure(sql, params, types);
            if (retMap == null) return null;
            Iterator iterator = retMap.entrySet().iterator();
            if (!iterator.hasNext()) return null;
            Map.Entry<String, Object> entry = (Map.Entry) iterator.next();
            return entry.getValue() == null ? null : entry.getValue().toString();
        } catch (Exception e) {
            throw new SQLException(e);
        }
    }

    @Override
    public Map<String, Object> executeProcedure(String sql, Map<String, Object> params, Map<String, Integer> types) throws Exception {
        if (params == null) params = new HashMap<>();
        Map<String, Object> retMap = new CaseMap<>();
        Matcher matcher = paramPattern.matcher(sql);
        while (matcher.find()) {
            String matched = matcher.group();
            String paramName = matcher.group(2);
            // The type falls back to VARCHAR when the name has no entry or when JdbcType does not
            // know the code.
            Integer type = types.getOrDefault(paramName, Types.VARCHAR);
            JdbcType jdbcType = JdbcType.forCode(type);
            if (jdbcType == null) {
                jdbcType = JdbcType.VARCHAR;
            }
            sql = sql.replaceFirst(matched, String.format("#{%s,mode=OUT,jdbcType=%s}", paramName, jdbcType.toString()));
            // A name that appears twice gets two placeholders but only one result entry.
            if (!retMap.containsKey(paramName)) {
                retMap.put(paramName, null);
            }
        }
        String relSql = tranceSql(sql, params);
        params.put(sqlKey, relSql);
        sqlSessionTemplate.selectMap("selectMapWithCallable", params, "resultMap");
        for (String key : retMap.keySet()) {
            CaseMap caseMap = (CaseMap) retMap;
            caseMap.put(key, params.get(key));
        }
        return retMap;
    }

    @Override
    public Connection getConnection(String s) throws SQLException {
        return null;
    }

    @Override
    public String buildParamHolder(String name) {
        return "#{" + name + "}";
    }

    @Override
    public String buildParameterName(String name) {
        return name;
    }


}
