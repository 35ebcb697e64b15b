package cn.fenrovex.agp.module.db;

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
import java.util.List;
import java.util.Map;

/**
 * One NoSQL database bound to a name via setDbName; most operations name their target collection
 * explicitly.
 */
public interface INoSqlDataBase {
    void setDbName(String dbName);

    INoSqlCreater creater();

    boolean collectionExists(String collectionName);

    Object createCollection(String collectionName);

    Object getCollection(String collectionName);

    void dropCollection(String collectionName);

    <T> List<T> findAll(Class<T> entityClass, String collectionName);

    <T> GroupByResults<T> group(String inputCollectionName, GroupBy groupBy, Class<T> entityClass);

    <T> GroupByResults<T> group(Criteria criteria, String inputCollectionName, GroupBy groupBy, Class<T> entityClass);

    <O> AggregationResults<O> aggregate(Aggregation aggregation, String collectionName,
                                        Class<O> outputType);

    <T> T findOne(Query query, Class<T> entityClass, String collectionName);

    /**
     * Returns true when at least one document in the collection matches the query.
     */
    boolean exists(Query query, String collectionName);

    <T> List<T> find(Query query, Class<T> entityClass, String collectionName);

    <T> T findById(Object id, Class<T> entityClass, String collectionName);

    <T> T findAndModify(Query query, Update update, Class<T> entityClass, String collectionName);

    <T> T findAndRemove(Query query, Class<T> entityClass, String collectionName);

    /**
     * Counts matching documents in the named collection.
     */
    long count(Query query, Class<?> entityClass, String collectionName);

    /**
     * Without a collection name the target collection is chosen by the implementation, presumably
     * from the object's type.
     */
    void insert(Object objectToSave);

    void insert(Object objectToSave, String collectionName);

    void insert(Collection<? extends Object> objectsToSave, String collectionName);

    /**
     * Inserts objects that may belong to different collections.
     */
    void insertAll(Collection<? extends Object> objectsToSave);

    // 保存对象。
    void save(Object objectToSave);

    // 保存对象到指定的集合中。
    void save(Object objectToSave, String collectionName);

    /**
     * Updates the first object that matches the given {@code query}, inserting a new object if none is found.
     *
     * @param query          the selection criteria for the upsert.
     * @param update         the {@link Update} to bind.
     * @param entityClass    class of the pojo to be operated on.
     * @param collectionName name of the collection.
     */
    UpdateResult upsert(Query query, Update update, Class<?> entityClass, String collectionName);

    /**
     * Updates the first document that matches {@code query} with the provided {@code update}.
     *
     * @param query          the selection criteria for the update.
     * @param update         the {@link Update} to apply.
     * @param entityClass    class of the pojo to be operated on.
     * @param collectionName name of the collection.
     */
    UpdateResult updateFirst(Query query, Update update, Class<?> entityClass, String collectionName);

    // 更新所有匹配到query的对象。
    UpdateResult updateMulti(Query query, Update update, Class<?> entityClass, String collectionName);

    // 删除对象。
    DeleteResult remove(Object objectToRemove);

    // 删除匹配到query的对象们。
    DeleteResult remove(Query query, Class<?> entityClass, String collectionName);

    // 删除并查找到所有被删除的对象们。
    <T> List<T> findAllAndRemove(Query query, Class<T> entityClass, String collectionName);

    /**
     * 查找指定的键的不同值们。
     *
     * @param key            the field to inspect for distinct values.
     * @param query          the query giving the initial criteria.
     * @param entityType     the parameterized type.
     * @param collectionName name of the collection.
     */
    <T> Iterable<T> distinct(String key, Map<String, Object> query, Class<T> entityType, String collectionName);

    <T> Iterable<T> distinct(String key, Class<T> entityType, String collectionName);
}
