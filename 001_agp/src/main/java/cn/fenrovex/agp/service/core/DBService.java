/*
 * Gives the platform one entry point to database access. The static instance and createDB methods
 * return the service and raw IDB handles, and connection settings are registered, removed and read
 * by database name. Work is split between a SqlService and a NoSqlService, reached through the two
 * accessors. SqlService covers statements, procedures, schema checks and entity CRUD; NoSqlService
 * covers collection documents with query, update, group and aggregate. Every SqlService and
 * NoSqlService method takes dbName first, so one call can target any registered connection.
 * Map-to-entity conversion comes from BeanHelper through default methods.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.platform.core.data.BeanHelper;
import cn.fenrovex.agp.platform.core.data.DataType;
import cn.fenrovex.agp.platform.core.data.IColumnInfo;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.core.data.table.DataTable;
import cn.fenrovex.agp.platform.core.db.ConnectStringElement;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.db.TableSchema;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.service.core.util.DbHelper;
import cn.fenrovex.agp.service.model.nosql.Aggregation;
import cn.fenrovex.agp.service.model.nosql.AggregationResults;
import cn.fenrovex.agp.service.model.nosql.Criteria;
import cn.fenrovex.agp.service.model.nosql.DeleteResult;
import cn.fenrovex.agp.service.model.nosql.GroupBy;
import cn.fenrovex.agp.service.model.nosql.GroupByResults;
import cn.fenrovex.agp.service.model.nosql.INoSqlCreater;
import cn.fenrovex.agp.service.model.nosql.Query;
import cn.fenrovex.agp.service.model.nosql.Update;
import cn.fenrovex.agp.service.model.nosql.UpdateResult;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 平台统一数据库访问服务
 */
public interface DBService {

    /**
     * Interface fields are implicitly public static final; these three hold fixed database names
     * that can be passed wherever a dbName parameter is taken.
     */
    String DefaultDatabase = "Default";
    String ConfigDatabase = "ConfigDatabase";
    String AttachDatabase = "AttachDatabase";

    /**
     * 获取对象实例
     */
    static DBService instance() {
        // Resolves the implementation through the container's findOne on each call, while
        // CacheService.instance uses find. Being static, it is called as DBService.instance() and
        // cannot be overridden.
        return ContextManager.findOne(DBService.class);
    }

    static IDB createDB(String dbName) {
        // Static helper that skips the service instance and passes IDB creation by name to
        // DbHelper.
        return DbHelper.createDB(dbName);
    }

    /**
     * 构建数据库联接设置
     *
     * @param dbName 数据库名称
     */
    void regiestConnectSetting(String dbName);

    /**
     * 删除联接数据库设置
     *
     * @param dbName 数据库名称
     */
    void unRegiestBussDb(String dbName);

    /**
     * 获取联接数据库设置
     *
     * @param dbName 数据库名称
     */
    ConnectStringElement getConnectSetting(String dbName);

    /**
     * 获取所有联接数据库设置
     */
    Map<String, ConnectStringElement> getConnectSettings();

    /**
     * 获取数据库类型
     */
    String getDbType(String dbName);

    /**
     * 将Map转为Entity
     */
    default void mapToEntity(Map map, Object obj) {
        // The default bodies delegate to BeanHelper, so implementations get conversion without
        // overriding it. This overload fills an existing object, and the next creates an instance
        // of the given class.
        BeanHelper.mapToEntity(map, obj);
    }

    /**
     * 将Map转为Entity
     */
    default <T> T mapToEntity(Map map, Class<T> clazz) {
        return BeanHelper.mapToEntity(map, clazz);
    }


    /**
     * 处理查询返回的结果集
     *
     * @param dataList   返回的结果集
     * @param fieldNames 哪些字段需要特殊处理
     */
    List handleResultData(List dataList, String[] fieldNames);


    /**
     * SQL work goes through this accessor and NoSQL work through getNoSqlService, rather than
     * through DBService itself.
     */
    SqlService getSqlService();


    NoSqlService getNoSqlService();


    /**
     * Declares a SQL builder: add calls collect tables, columns, ordering and filters, builderSql
     * yields the statement text, and builderParams yields named values taken from an entity.
     */
    interface ISqlBuilder {
        //添加表
        void addTable(String table);

        //添加字段
        void addColumn(IColumnInfo c);

        //某个字段的排序
        void addFieldOrderBy(IColumnInfo c);

        //简单拼接
        void addFilter(String filter);

        /**
         * The one-argument overload takes raw text; this one ties the filter to a column, an
         * Integer operator code and a parameter name.
         */
        void addFilter(String filter, IColumnInfo c, Integer operator, String paramName);

        //生成SQL
        String builderSql();

        //获取一个params
        Map<String, Object> builderParams(Object entity);

    }


    /**
     * Document-store operations. Most also take a collection name, with Query, Update, Criteria,
     * GroupBy and Aggregation describing what to match, change or summarize. findAndModify,
     * findAndRemove and findAllAndRemove combine a lookup with a change and return documents, and
     * the update methods report through UpdateResult and the removals through DeleteResult.
     */
    interface NoSqlService {
        /**
         * Returns an INoSqlCreater for the given database name.
         */
        INoSqlCreater getNoSqlCreater(String dbName);

        /**
         * 检查给定集合是否存在
         */
        boolean collectionExists(String dbName, String collectionName);

        /**
         * 创建集合对象并返回
         */
        Object createCollection(String dbName, String collectionName);

        /**
         * 返回集合对象
         */
        Object getCollection(String dbName, String collectionName);

        /**
         * 删除集合对象
         */
        void dropCollection(String dbName, String collectionName);

        /**
         * 查看所有实体，指定集合名称
         */
        <T> List<T> findAll(String dbName, Class<T> entityClass, String collectionName);

        /**
         * 根据所有属性分组
         */
        <T> GroupByResults<T> group(String dbName, String inputCollectionName, GroupBy groupBy, Class<T> entityClass);

        /**
         * 指定条件，根据所有属性分组
         */
        <T> GroupByResults<T> group(String dbName, Criteria criteria, String inputCollectionName, GroupBy groupBy, Class<T> entityClass);

        /**
         * 聚合操作
         */
        <O> AggregationResults<O> aggregate(String dbName, Aggregation aggregation, String inputCollectionName, Class<O> outputType);

        /**
         * 查询单个对象，指定集合名称
         */
        <T> T findOne(String dbName, Query query, Class<T> entityClass, String collectionName);

        /**
         * 检查给定查询在集合中是否存在
         */
        boolean exists(String dbName, Query query, String collectionName);

        /**
         * 查询并返回实体列表，指定集合名称
         */
        <T> List<T> find(String dbName, Query query, Class<T> entityClass, String collectionName);

        /**
         * 通过ID获取对象
         */
        <T> T findById(String dbName, Object id, Class<T> entityClass, String collectionName);

        /**
         * 返回查询结果，并对文档应用更新操作，不删除
         */
        <T> T findAndModify(String dbName, Query query, Update update, Class<T> entityClass, String collectionName);

        /**
         * 将符合查询条件的第一个文档删除并返回
         */
        <T> T findAndRemove(String dbName, Query query, Class<T> entityClass, String collectionName);

        /**
         * 返回符合条件的文档个数
         */
        long count(String dbName, Query query, Class<?> entityClass, String collectionName);

        /**
         * 将给定的对象插入集合
         */
        void insert(String dbName, Object objectToSave);

        /**
         * 将给定的对象插入集合，并指定对象存储的集合名称
         */
        void insert(String dbName, Object objectToSave, String collectionName);

        /**
         * 将给定的对象列表一次性插入给定的集合中
         */
        void insert(String dbName, Collection<? extends Object> batchToSave, String collectionName);

        /**
         * 将列表中的所有对象插入集合中
         */
        void insertAll(String dbName, Collection<? extends Object> objectsToSave);

        /**
         * 存储集合对象，如果已经存在，该对象转入更新父类
         */
        void save(String dbName, Object objectToSave);


        /**
         * 存储集合对象，如果已经存在，该对象转入更新父类
         */
        void save(String dbName, Object objectToSave, String collectionName);

        /**
         * 更新符合查询条件的文档，如果没有匹配文档，则插入，并返回写入结果
         */
        UpdateResult upsert(String dbName, Query query, Update update, Class<?> entityClass, String collectionName);


        /**
         * 更新符合查询条件的第一个文档，并返回写入结果
         */
        UpdateResult updateFirst(String dbName, Query query, Update update, Class<?> entityClass, String collectionName);


        /**
         * 更新符合查询条件的所有文档，并返回写入结果
         */
        UpdateResult updateMulti(String dbName, Query query, Update update, Class<?> entityClass, String collectionName);

        /**
         * 根据提供的查询条件从集合中删除给定实体
         */
        DeleteResult remove(String dbName, Object object);

        /**
         * 使用指定的集合名称从集合中删除符合给定查询条件的所有文档
         */
        DeleteResult remove(String dbName, Query query, Class<?> entityClass, String collectionName);

        /**
         * 删除符合条件的文档，并返回文档
         */
        <T> List<T> findAllAndRemove(String dbName, Query query, Class<T> entityClass, String collectionName);
    }


    /**
     * Relational operations in which statements take named parameters as a Map<String,Object>.
     * buildParameterName and buildParamHolder produce names and placeholders for the given
     * database. Results come back as entities, maps, scalars, lists or a DataTable. Further
     * methods cover entity and IResDataDict CRUD, procedures, batches, date expressions, table and
     * field checks, table schemas and clearing the schema cache.
     */
    interface SqlService {
        /**
         * 获取数据库当前时间
         */
        Date getDbTime(String dbName);

        /**
         * 创建参数字段名
         */
        String buildParameterName(String dbName, String name);

        /**
         * 创建参数名
         */
        String buildParamHolder(String dbName, String name);

        /**
         * 运行查询SQL语句，并将结果封装为实体列表
         */
        <T> List<T> select(String dbName, String sql, Map<String, Object> sqlParams, Class<T> cls);

        /**
         * 运行查询SQL语句，并返回第一个实体
         */
        <T> T selectOne(String dbName, String sql, Map<String, Object> sqlParams, Class<T> cls);

        /**
         * 运行查询SQL语句，并将结果封装为List<Map<String, Object>>对象
         */
        List<Map<String, Object>> selectMaps(String dbName, String sql, Map<String, Object> sqlParams);

        /**
         * 运行查询SQL语句，并将结果封装为Map<String, Object>对象
         */
        Map<String, Object> selectMapOne(String dbName, String sql, Map<String, Object> sqlParams);

        /**
         * 运行查询SQL语句，并将结果封装为List对象
         */
        List selectObjs(String dbName, String sql, Map<String, Object> sqlParams);

        /**
         * 运行查询SQL语句，并返回第一个对象
         */
        Object selectObjOne(String dbName, String sql, Map<String, Object> sqlParams);

        /**
         * 运行标量SQL语句,不返回记录
         */
        Object executeScalar(String dbName, String sql, Map<String, Object> sqlParams);

        /**
         * 运行不返回结果的SQL语句
         */
        void executeNonQuery(String dbName, String sql, Map<String, Object> sqlParams);

        /**
         * 运行不返回结果的更新SQL语句,返回受影响数
         */
        int executeUpdate(String dbName, String sql, Map<String, Object> sqlParams);

        /**
         * 插入对象
         */
        int insert(String dbName, Object entity, String tableName);

        /**
         * 删除对象
         */
        int delete(String dbName, Object entity, String tableName);

        /**
         * 运行返回DataSet结果的SQL语句
         */
        DataTable executeDataSet(String dbName, String sql, Map<String, Object> sqlParams);


        /**
         * 根据实体名称，检查该实体在指定数据库中是否存在
         */
        boolean hasTable(String dbName, String tableName);

        /**
         * 根据实体名称与属性名称，检查指定数据库中是否存在
         */
        boolean hasField(String dbName, String tableName, String fieldName);

        /**
         * 根据SQL语句，检查指定数据库中是否存在
         */
        boolean exist(String dbName, String sql, Map<String, Object> sqlParams);

        /**
         * 模型数据删除
         */
        int delete(String dbName, IResDataDict entity, Object idValue);

        /**
         * 更新数据
         */
        int update(String dbName, IResDataDict entity, Object idValue, Map<String, Object> newValues);

        /**
         * 插入数据
         */
        int insert(String dbName, IResDataDict entity, Map<String, Object> fields);

        /**
         * 取模型中的对象
         */
        boolean fillDictionary(String dbName, IResDataDict entity, Object idValue, String[] fields, Map<String, Object> newValues);


        /**
         * 执行匿名过程
         */
        String executeAnonymousProcedure(String dbName, String procedureName, Map<String, Object> sqlParams);


        /**
         * 执行过程
         */
        Map<String, Object> executeProcedure(String dbName, String procedureName, Map<String, Object> params, Map<String, Integer> outParams);

        /**
         * 执行批处理
         */
        void executeBatch(String dbName, String sql, List<Map> sqlParams);

        /**
         * 获取特定日期格式字符串表达式
         */
        String buildDateTime(String dbName, String field, DataType dataType);


        /**
         * 更新对象
         */
        int update(String dbName, Object entity, String tableName);

        /**
         * 删除对象
         */
        int delete(String dbName, String tableName, Map<String, Object> sqlParams);

        /**
         * 执行
         */
        int executeUpdate(String dbName, String sql, Map<String, Object> sqlParams, int executeCount);


        /**
         * 执行，查出所有数据
         *
         * @param cls    类
         */
        <T> List<T> findAll(String dbName, Class<T> cls);

        /**
         * 执行，查出第一个数据
         *
         * @param cls       类
         * @param primKey   主键名字
         * @param primValue 主键值
         */
        <T> T findFirst(String dbName, Class<T> cls, String primKey, Object primValue);

        /**
         * 执行，计算数量
         *
         * @param cls    类
         */
        <T> long count(String dbName, Class<T> cls);

        /**
         * 执行，实体是否存在
         *
         * @param entity 实体
         */
        <T> boolean exist(String dbName, T entity);


        /**
         * 获取被控制的数据源
         */
        Object getDataSource(String dbName);


        /**
         * 取数据表
         *
         * @param dbName    数据库名称
         * @param tableName 数据表名
         */
        TableSchema getTableSchema(String dbName, String tableName);


        /**
         * 清理表结构缓存
         */
        void clearTableSchemaCache(String dbName);
    }
}
