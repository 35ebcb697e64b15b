/*
 * Serves every NoSQL operation by database name, delegating to an INoSqlDataBase cached per name.
 * On first use of a name, createDataBase reads that name's settings from IDBFactory and uses their
 * dbTypeSection to find an INoSqlDataBase in ContextManager. It then gives the instance the name
 * and caches it, so the database type picks the implementation and the name picks the target. Each
 * public method resolves the instance through getDb and forwards its remaining arguments
 * unchanged, so the cache is the only state and getDb the only creation path.
 */
package cn.fenrovex.agp.module.db;

import cn.fenrovex.agp.platform.core.db.ConnectStringElement;
import cn.fenrovex.agp.platform.core.db.IDBFactory;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.service.core.DBService;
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
import java.util.concurrent.ConcurrentHashMap;

public class NoSqlServiceImpl implements DBService.NoSqlService {
    /**
     * One INoSqlDataBase per database name, created on first use and kept for the life of this
     * service object.
     */
    Map<String, INoSqlDataBase> dbmap = new ConcurrentHashMap<>();

    /**
     * Synchronized so the containsKey-then-put pair runs as one step, and two threads asking for a
     * new name at once create it only once. When createDataBase returns null, nothing is cached,
     * this call returns null and the next call tries again.
     */
    synchronized INoSqlDataBase getDb(String dbName) {
        if (!dbmap.containsKey(dbName)) {
            INoSqlDataBase db = createDataBase(dbName);
            if (db != null)
                dbmap.put(dbName, db);
        }
        return dbmap.get(dbName);
    }

    INoSqlDataBase createDataBase(String name) {
        // The name must already be registered with IDBFactory; the settings' dbTypeSection is the
        // lookup key passed to ContextManager.
        ConnectStringElement cse = IDBFactory.instance().getConnectStringElement(name);
        INoSqlDataBase nosqldb = ContextManager.find(cse.dbTypeSection(), INoSqlDataBase.class);
        // The instance learns its database name before being cached, so the forwarding methods
        // below never pass the name again.
        nosqldb.setDbName(name);
        return nosqldb;
    }

    @Override
    public boolean collectionExists(String dbName, String collectionName) {
        // Each operation below has this shape: look the database up by name through getDb, then
        // forward the other arguments as given.
        return getDb(dbName).collectionExists(collectionName);
    }

    @Override
    public Object createCollection(String dbName, String collectionName) {
        return getDb(dbName).createCollection(collectionName);
    }

    @Override
    public Object getCollection(String dbName, String collectionName) {
        return getDb(dbName).getCollection(collectionName);
    }

    @Override
    public void dropCollection(String dbName, String collectionName) {
        getDb(dbName).dropCollection(collectionName);
    }

    @Override
    public <T> List<T> findAll(String dbName, Class<T> entityClass, String collectionName) {
        return getDb(dbName).findAll(entityClass, collectionName);
    }

    @Override
    public <T> GroupByResults<T> group(String dbName, String collectionName, GroupBy groupBy, Class<T> entityClass) {
        // The collection argument becomes the grouping's input collection; the Criteria overload
        // below adds a filter applied through the same call.
        return getDb(dbName).group(collectionName, groupBy, entityClass);
    }

    @Override
    public <T> GroupByResults<T> group(String dbName, Criteria criteria, String collectionName, GroupBy groupBy, Class<T> entityClass) {
        return getDb(dbName).group(criteria, collectionName, groupBy, entityClass);
    }

    @Override
    public <T> T findOne(String dbName, Query query, Class<T> entityClass, String collectionName) {
        return getDb(dbName).findOne(query, entityClass, collectionName);
    }

    @Override
    public boolean exists(String dbName, Query query, String collectionName) {
        return getDb(dbName).exists(query, collectionName);
    }

    @Override
    public <T> List<T> find(String dbName, Query query, Class<T> entityClass, String collectionName) {
        return getDb(dbName).find(query, entityClass, collectionName);
    }

    @Override
    public <T> T findById(String dbName, Object id, Class<T> entityClass, String collectionName) {
        return getDb(dbName).findById(id, entityClass, collectionName);
    }

    @Override
    public <T> T findAndModify(String dbName, Query query, Update update, Class<T> entityClass, String collectionName) {
        // Query, update and result type reach the INoSqlDataBase as passed; this layer adds only
        // the lookup.
        return getDb(dbName).findAndModify(query, update, entityClass, collectionName);
    }

    @Override
    public <T> T findAndRemove(String dbName, Query query, Class<T> entityClass, String collectionName) {
        return getDb(dbName).findAndRemove(query, entityClass, collectionName);
    }

    @Override
    public long count(String dbName, Query query, Class<?> entityClass, String collectionName) {
        return getDb(dbName).count(query, entityClass, collectionName);
    }

    @Override
    public void insert(String dbName, Object objectToSave) {
        getDb(dbName).insert(objectToSave);
    }

    @Override
    public void insert(String dbName, Object objectToSave, String collectionName) {
        getDb(dbName).insert(objectToSave, collectionName);
    }

    @Override
    public void insert(String dbName, Collection<? extends Object> objectsToSave, String collectionName) {
        // Forwards the whole collection in one call, so batching is left to the INoSqlDataBase.
        getDb(dbName).insert(objectsToSave, collectionName);
    }

    @Override
    public void insertAll(String dbName, Collection<? extends Object> objectsToSave) {
        getDb(dbName).insertAll(objectsToSave);
    }

    @Override
    public void save(String dbName, Object objectToSave) {
        getDb(dbName).save(objectToSave);
    }

    @Override
    public void save(String dbName, Object objectToSave, String collectionName) {
        getDb(dbName).save(objectToSave, collectionName);
    }

    @Override
    public UpdateResult upsert(String dbName, Query query, Update update, Class<?> entityClass, String collectionName) {
        // Insert-or-update behaviour belongs to the INoSqlDataBase; this method adds only the
        // per-name lookup.
        return getDb(dbName).upsert(query, update, entityClass, collectionName);
    }

    @Override
    public UpdateResult updateFirst(String dbName, Query query, Update update, Class<?> entityClass, String collectionName) {
        return getDb(dbName).updateFirst(query, update, entityClass, collectionName);
    }

    @Override
    public UpdateResult updateMulti(String dbName, Query query, Update update, Class<?> entityClass, String collectionName) {
        return getDb(dbName).updateMulti(query, update, entityClass, collectionName);
    }

    @Override
    public DeleteResult remove(String dbName, Object objectToRemove) {
        return getDb(dbName).remove(objectToRemove);
    }

    @Override
    public DeleteResult remove(String dbName, Query query, Class<?> entityClass, String collectionName) {
        return getDb(dbName).remove(query, entityClass, collectionName);
    }

    @Override
    public <T> List<T> findAllAndRemove(String dbName, Query query, Class<T> entityClass, String collectionName) {
        return getDb(dbName).findAllAndRemove(query, entityClass, collectionName);
    }

    @Override
    public INoSqlCreater getNoSqlCreater(String dbName) {
        // Returns the creater of the cached instance, so repeated calls for one name reach the
        // same INoSqlDataBase.
        return getDb(dbName).creater();
    }

    @Override
    public <O> AggregationResults<O> aggregate(String dbName, Aggregation aggregation, String collectionName, Class<O> outputType) {
        // The aggregation runs against the named collection, and results are typed as outputType
        // by the INoSqlDataBase.
        return getDb(dbName).aggregate(aggregation, collectionName, outputType);
    }
}
