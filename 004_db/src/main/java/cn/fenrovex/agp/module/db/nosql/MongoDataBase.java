/*
 * Arguments built from the platform's nosql model (queries, updates, criteria, group and
 * aggregation specs) are unwrapped with MongoCreater.base to their Spring forms before they reach
 * the template. Driver and Spring results are wrapped back into the platform's result interfaces
 * by small adapters. The template cache is static and shared by every instance, while the chosen
 * template belongs to each instance. setDbName must therefore come before any other call.
 */
package cn.fenrovex.agp.module.db.nosql;

import static cn.fenrovex.agp.module.db.nosql.MongoCreater.base;

import cn.fenrovex.agp.module.db.INoSqlDataBase;
import cn.fenrovex.agp.platform.core.db.ConnectStringElement;
import cn.fenrovex.agp.platform.core.db.IDBFactory;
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

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.client.MongoClients;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.springframework.context.annotation.Scope;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Component;

/**
 * The INoSqlDataBase of the Mongo type (bean "Mongo", the name of DbTypeSection.Mongo): each call hands
 * on to Spring Data MongoDB's MongoTemplate for the setting that setDbName names. Its url is a MongoDB
 * connection string (mongodb://host:port/database); a username and password of the setting are used
 * when the url carries none, and the setting's name is the database when the url names none. One
 * client is kept per registered setting.
 */
@Component("Mongo")
@Scope("prototype")
public class MongoDataBase implements INoSqlDataBase {
    /**
     * This map is static, so every instance in the process shares it. Entries are matched by
     * ConnectStringElement's equals and hashCode, so two settings that compare equal share one
     * template.
     */
    private static final Map<ConnectStringElement, MongoTemplate> templates = new ConcurrentHashMap<>();
    private final MongoCreater creater = new MongoCreater();
    /**
     * This field is null until setDbName runs, and every data call dereferences it, so calling one
     * first throws NullPointerException. Because it is an instance field under prototype scope,
     * each injected copy can point at a different database.
     */
    private MongoTemplate template;

    @Override
    public void setDbName(String dbName) {
        // computeIfAbsent builds the template at most once per setting, even under concurrent
        // calls. Calling setDbName again only repoints this instance; the earlier template stays
        // cached.
        template = templates.computeIfAbsent(IDBFactory.instance().getConnectStringElement(dbName), MongoDataBase::newTemplate);
    }

    private static MongoTemplate newTemplate(ConnectStringElement cse) {
        // The constructor throws IllegalArgumentException for a url that is not a valid MongoDB
        // connection string, and computeIfAbsent then caches nothing for that setting.
        ConnectionString url = new ConnectionString(cse.getUrl());
        String database = url.getDatabase() == null ? cse.getKey() : url.getDatabase();
        MongoClientSettings.Builder settings = MongoClientSettings.builder().applyConnectionString(url);
        // Credentials in the url win. The setting's username is used only when the url has none;
        // it authenticates against the chosen database, and a null password becomes an empty one.
        if (url.getCredential() == null && StringUtils.isNotBlank(cse.getUsername())) {
            settings.credential(MongoCredential.createCredential(cse.getUsername(), database,
                StringUtils.defaultString(cse.getPassword()).toCharArray()));
        }
        // The client is created here and is held only by this template, which stays in the static
        // cache.
        return new MongoTemplate(MongoClients.create(settings.build()), database);
    }

    @Override
    public INoSqlCreater creater() {
        return creater;
    }

    @Override
    public boolean collectionExists(String collectionName) {
        return template.collectionExists(collectionName);
    }

    @Override
    public Object createCollection(String collectionName) {
        return template.createCollection(collectionName);
    }

    @Override
    public Object getCollection(String collectionName) {
        return template.getCollection(collectionName);
    }

    @Override
    public void dropCollection(String collectionName) {
        template.dropCollection(collectionName);
    }

    @Override
    public <T> List<T> findAll(Class<T> entityClass, String collectionName) {
        return template.findAll(entityClass, collectionName);
    }

    @Override
    public <T> GroupByResults<T> group(String inputCollectionName, GroupBy groupBy, Class<T> entityClass) {
        // Spring's GroupByResults is Iterable, so its iterator method reference serves as the
        // platform GroupByResults. Each iterator call reads the same Spring result again.
        return template.group(inputCollectionName, base(groupBy), entityClass)::iterator;
    }

    @Override
    public <T> GroupByResults<T> group(Criteria criteria, String inputCollectionName, GroupBy groupBy, Class<T> entityClass) {
        // Works like the method above, except that the criteria limits which documents of the
        // input collection are grouped.
        return template.group(base(criteria), inputCollectionName, base(groupBy), entityClass)::iterator;
    }

    @Override
    public <O> AggregationResults<O> aggregate(Aggregation aggregation, String collectionName, Class<O> outputType) {
        // The explicit type argument fixes base's generic result as Spring's Aggregation for the
        // overloaded aggregate call.
        org.springframework.data.mongodb.core.aggregation.AggregationResults<O> results =
            template.aggregate(MongoCreater.<org.springframework.data.mongodb.core.aggregation.Aggregation>base(aggregation), collectionName, outputType);
        // The adapter keeps the Spring result and delegates both methods to it, so mapped results
        // and iteration see the same list.
        return new AggregationResults<O>() {
            @Override
            public List<O> getMappedResults() {
                return results.getMappedResults();
            }

            @Override
            public java.util.Iterator<O> iterator() {
                return results.iterator();
            }
        };
    }

    @Override
    public <T> T findOne(Query query, Class<T> entityClass, String collectionName) {
        return template.findOne(base(query), entityClass, collectionName);
    }

    @Override
    public boolean exists(Query query, String collectionName) {
        return template.exists(base(query), collectionName);
    }

    @Override
    public <T> List<T> find(Query query, Class<T> entityClass, String collectionName) {
        // The template reads from the named collection and maps each match to entityClass; when
        // nothing matches, the list is empty.
        return template.find(base(query), entityClass, collectionName);
    }

    @Override
    public <T> T findById(Object id, Class<T> entityClass, String collectionName) {
        // Looks up by the document's _id and returns null when nothing matches.
        return template.findById(id, entityClass, collectionName);
    }

    @Override
    public <T> T findAndModify(Query query, Update update, Class<T> entityClass, String collectionName) {
        // Without options, Spring returns the document as it was before the update.
        return template.findAndModify(base(query), base(update), entityClass, collectionName);
    }

    @Override
    public <T> T findAndRemove(Query query, Class<T> entityClass, String collectionName) {
        return template.findAndRemove(base(query), entityClass, collectionName);
    }

    @Override
    public long count(Query query, Class<?> entityClass, String collectionName) {
        return template.count(base(query), entityClass, collectionName);
    }

    @Override
    public void insert(Object objectToSave) {
        // Without a collection name, the template derives the collection from the object's class.
        template.insert(objectToSave);
    }

    @Override
    public void insert(Object objectToSave, String collectionName) {
        template.insert(objectToSave, collectionName);
    }

    @Override
    public void insert(Collection<? extends Object> objectsToSave, String collectionName) {
        template.insert(objectsToSave, collectionName);
    }

    @Override
    public void insertAll(Collection<? extends Object> objectsToSave) {
        template.insertAll(objectsToSave);
    }

    @Override
    public void save(Object objectToSave) {
        template.save(objectToSave);
    }

    @Override
    public void save(Object objectToSave, String collectionName) {
        template.save(objectToSave, collectionName);
    }

    @Override
    public UpdateResult upsert(Query query, Update update, Class<?> entityClass, String collectionName) {
        // All three update calls wrap the driver's result with updateResult. An upsert inserts
        // when nothing matches and reports the new id through getUpsertedId.
        return updateResult(template.upsert(base(query), base(update), entityClass, collectionName));
    }

    @Override
    public UpdateResult updateFirst(Query query, Update update, Class<?> entityClass, String collectionName) {
        return updateResult(template.updateFirst(base(query), base(update), entityClass, collectionName));
    }

    @Override
    public UpdateResult updateMulti(Query query, Update update, Class<?> entityClass, String collectionName) {
        return updateResult(template.updateMulti(base(query), base(update), entityClass, collectionName));
    }

    /**
     * getUpsertedId gives the driver's BSON value, which is null unless an upsert inserted a
     * document.
     */
    private static UpdateResult updateResult(com.mongodb.client.result.UpdateResult r) {
        return new UpdateResult() {
            @Override
            public boolean wasAcknowledged() {
                return r.wasAcknowledged();
            }

            @Override
            public long getMatchedCount() {
                return r.getMatchedCount();
            }

            // the driver gives the modified count of every acknowledged update
            @Override
            public boolean isModifiedCountAvailable() {
                return r.wasAcknowledged();
            }

            @Override
            public long getModifiedCount() {
                return r.getModifiedCount();
            }

            @Override
            public Object getUpsertedId() {
                return r.getUpsertedId();
            }
        };
    }

    @Override
    public DeleteResult remove(Object objectToRemove) {
        // The object's class gives the collection and its id gives the _id to delete.
        return deleteResult(template.remove(objectToRemove));
    }

    @Override
    public DeleteResult remove(Query query, Class<?> entityClass, String collectionName) {
        return deleteResult(template.remove(base(query), entityClass, collectionName));
    }

    private static DeleteResult deleteResult(com.mongodb.client.result.DeleteResult r) {
        return new DeleteResult() {
            @Override
            public boolean wasAcknowledged() {
                return r.wasAcknowledged();
            }

            @Override
            public long getDeletedCount() {
                return r.getDeletedCount();
            }
        };
    }

    @Override
    public <T> List<T> findAllAndRemove(Query query, Class<T> entityClass, String collectionName) {
        return template.findAllAndRemove(base(query), entityClass, collectionName);
    }

    @Override
    public <T> Iterable<T> distinct(String key, Map<String, Object> query, Class<T> entityType, String collectionName) {
        // This call goes straight to the driver collection and skips the template's mapping. The
        // map becomes the filter document, and each distinct value must be decodable as
        // entityType.
        return template.getCollection(collectionName).distinct(key, new Document(query), entityType);
    }

    @Override
    public <T> Iterable<T> distinct(String key, Class<T> entityType, String collectionName) {
        return template.getCollection(collectionName).distinct(key, entityType);
    }
}
