/*
 * Adapts the platform's Query interface to the Spring Data MongoDB Query held in base. Builder
 * methods change base in place and return this wrapper, getters read base back, and the fields and
 * meta views are handed out as new wrappers around parts of base. Criteria, paging and sort
 * arguments are unwrapped through getBase, so each must wrap the matching Spring type.
 */
package cn.fenrovex.agp.module.db.nosql;

import cn.fenrovex.agp.service.model.nosql.Criteria;
import cn.fenrovex.agp.service.model.nosql.Query;

import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The Query of the Mongo database: each member hands on to Spring Data MongoDB's Query. maxScan and
 * useSnapshot have none there (MongoDB 4.2 dropped both options) and are refused.
 */
public class MongoQuery extends MongoCreater.Wrapped<org.springframework.data.mongodb.core.query.Query> implements Query {

    MongoQuery(org.springframework.data.mongodb.core.query.Query base) {
        super(base);
    }

    @Override
    public Query addCriteria(Criteria criteria) {
        // Spring refuses a second criteria on a key the query already has and throws
        // InvalidMongoDbApiUsageException, so conditions on one key belong in one Criteria.
        base.addCriteria(criteria.<org.springframework.data.mongodb.core.query.Criteria>getBase());
        return this;
    }

    @Override
    public Field fields() {
        // Spring keeps one field spec per query. Projections set through the returned wrapper
        // therefore apply to this query, even though each call gives a new wrapper.
        return new MongoCreater.Wrapped<>(base.fields());
    }

    @Override
    public Query with(Pageable pageable) {
        // When the pageable is paged, Spring copies its offset into skip, its size into limit and
        // its sort into the query. For example, page 2 of size 20 gives skip 40 and limit 20.
        base.with(pageable.<org.springframework.data.domain.Pageable>getBase());
        return this;
    }

    @Override
    public Query with(Sort sort) {
        base.with(sort.<org.springframework.data.domain.Sort>getBase());
        return this;
    }

    @Override
    public Query maxScan(long maxScan) {
        throw new UnsupportedOperationException("maxScan");
    }

    @Override
    public Query useSnapshot() {
        throw new UnsupportedOperationException("useSnapshot");
    }

    @Override
    public Meta getMeta() {
        return new MongoCreater.Wrapped<>(base.getMeta());
    }

    @Override
    public void setMeta(Meta meta) {
        base.setMeta(meta.getBase());
    }

    @Override
    public Query skip(int skip) {
        base.skip(skip);
        return this;
    }

    @Override
    public Query limit(int limit) {
        // A limit of 0 means no limit.
        base.limit(limit);
        return this;
    }

    @Override
    public Query withHint(String indexHint) {
        base.withHint(indexHint);
        return this;
    }

    @Override
    public Query maxTimeMsec(long maxTimeMsec) {
        base.maxTimeMsec(maxTimeMsec);
        return this;
    }

    @Override
    public Query maxTime(long timeout, TimeUnit timeUnit) {
        // The value is stored as milliseconds; for example, 2 seconds becomes maxTimeMsec 2000.
        base.maxTime(timeout, timeUnit);
        return this;
    }

    @Override
    public Query comment(String comment) {
        base.comment(comment);
        return this;
    }

    @Override
    public Query noCursorTimeout() {
        base.noCursorTimeout();
        return this;
    }

    @Override
    public Query exhaust() {
        base.exhaust();
        return this;
    }

    @Override
    public Query slaveOk() {
        base.slaveOk();
        return this;
    }

    @Override
    public Query partialResults() {
        base.partialResults();
        return this;
    }

    @Override
    public Set<Class<?>> getRestrictedTypes() {
        return base.getRestrictedTypes();
    }

    @Override
    public Object getQueryObject() {
        return base.getQueryObject();
    }

    @Override
    public Object getFieldsObject() {
        return base.getFieldsObject();
    }

    @Override
    public Object getSortObject() {
        return base.getSortObject();
    }

    @Override
    public long getSkip() {
        return base.getSkip();
    }

    @Override
    public int getLimit() {
        return base.getLimit();
    }

    @Override
    public String getHint() {
        return base.getHint();
    }
}
