/*
 * Builds the platform's NoSQL objects for MongoDB: queries, criteria, updates, sorts, pages,
 * group-bys and aggregation stages. It creates the Spring Data MongoDB or driver object and
 * returns it inside a wrapper that implements the matching platform interface. When a wrapper must
 * be passed into another library call, base or getBase unwraps it. Aggregation stages come from
 * aggregationCreater, which returns this same object, and newAggregation unwraps them again. Most
 * builder methods return a new wrapper around the library's result; GroupByWrapper instead changes
 * the GroupBy it holds and returns itself.
 */
package cn.fenrovex.agp.module.db.nosql;

import cn.fenrovex.agp.service.model.nosql.Aggregation;
import cn.fenrovex.agp.service.model.nosql.AggregationOperation;
import cn.fenrovex.agp.service.model.nosql.Criteria;
import cn.fenrovex.agp.service.model.nosql.DBObject;
import cn.fenrovex.agp.service.model.nosql.GroupBy;
import cn.fenrovex.agp.service.model.nosql.IBase;
import cn.fenrovex.agp.service.model.nosql.INoSqlCreater;
import cn.fenrovex.agp.service.model.nosql.ProjectionOperation;
import cn.fenrovex.agp.service.model.nosql.Query;
import cn.fenrovex.agp.service.model.nosql.Update;

import com.mongodb.BasicDBObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.BSONObject;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.aggregation.AggregationOperationContext;
import org.springframework.data.mongodb.core.aggregation.ProjectionOperation.ProjectionOperationBuilder;

/**
 * The INoSqlCreater of the Mongo database: each object it gives wraps the Spring Data MongoDB (or
 * driver) object of the same name, which getBase gives, and each member hands on to it.
 */
public class MongoCreater implements INoSqlCreater, INoSqlCreater.AggregationOperationCreater {

    /**
     * The wrapped object of one of these wrappers, or o itself.
     */
    @SuppressWarnings("unchecked")
    static <T> T base(Object o) {
        // Lets newAggregation accept both wrapped stages and raw Spring operations. The cast is
        // unchecked, so a value of the wrong type fails only at the explicit cast in
        // newAggregation.
        return o instanceof IBase ? ((IBase) o).getBase() : (T) o;
    }

    /**
     * A wrapper whose only member is getBase.
     */
    static class Wrapped<B> implements IBase, Aggregation, Query.Field, Query.Meta, Update.PushOperatorBuilder,
        Update.AddToSetBuilder, Update.BitwiseOperatorBuilder {
        /**
         * Subclasses use this field directly instead of going through getBase.
         */
        final B base;

        Wrapped(B base) {
            this.base = base;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getBase() {
            // The caller picks T, so a wrong type shows up as a ClassCastException where the
            // result is assigned.
            return (T) base;
        }
    }

    static class Operation<B extends org.springframework.data.mongodb.core.aggregation.AggregationOperation>
        extends Wrapped<B> implements AggregationOperation {
        Operation(B base) {
            super(base);
        }

        @Override
        public Map<String, Object> toDocument(Object context) {
            // context must be a Spring AggregationOperationContext, because it is cast before
            // being handed on.
            return base.toDocument((AggregationOperationContext) context);
        }
    }

    /**
     * Wraps a ProjectionOperation, or the builder of its field added last, which as ends.
     */
    static class Projection extends Operation<org.springframework.data.mongodb.core.aggregation.AggregationOperation>
        implements ProjectionOperation {
        Projection(org.springframework.data.mongodb.core.aggregation.AggregationOperation base) {
            super(base);
        }

        /**
         * This works only while base is the ProjectionOperation itself. After and(field) the base
         * is a field builder, so as must be called before any method that goes through op().
         */
        private org.springframework.data.mongodb.core.aggregation.ProjectionOperation op() {
            return (org.springframework.data.mongodb.core.aggregation.ProjectionOperation) base;
        }

        @Override
        public ProjectionOperation and(String field) {
            return new Projection(op().and(field));
        }

        @Override
        public ProjectionOperation and(DBObject object) {
            // The lambda calls object.toMap only when the stage is rendered, so later changes to
            // the DBObject still appear in the output. The context argument is ignored.
            return new Projection(op().and(context -> new org.bson.Document(object.toMap())));
        }

        @Override
        public ProjectionOperation andExclude(String... fields) {
            return new Projection(op().andExclude(fields));
        }

        @Override
        public ProjectionOperation andInclude(String... fields) {
            return new Projection(op().andInclude(fields));
        }

        @Override
        public ProjectionOperation as(String alias) {
            // This only works on a wrapper made by and(...). For example
            // project().and("a").as("b") returns a ProjectionOperation with "a" projected under
            // the name "b".
            return new Projection(((ProjectionOperationBuilder) base).as(alias));
        }

        @Override
        public ProjectionOperation andExpression(String expression, Object... params) {
            return new Projection(op().andExpression(expression, params));
        }
    }

    static class SortWrapper extends Wrapped<Sort> implements Query.Sort {
        SortWrapper(Sort base) {
            super(base);
        }

        @Override
        public Query.Sort and(Query.Sort sort) {
            // Sort.and returns a new Sort, so neither this sort nor the argument changes; the
            // argument must wrap a Spring Sort.
            return new SortWrapper(base.and(sort.<Sort>getBase()));
        }
    }

    static class PageableWrapper extends Wrapped<Pageable> implements Query.Pageable {
        PageableWrapper(Pageable base) {
            super(base);
        }

        @Override
        public int getPageNumber() {
            return base.getPageNumber();
        }

        @Override
        public int getPageSize() {
            return base.getPageSize();
        }

        @Override
        public long getOffset() {
            return base.getOffset();
        }

        @Override
        public Query.Sort getSort() {
            // Each call builds a new wrapper around the page's sort.
            return new SortWrapper(base.getSort());
        }

        @Override
        public Query.Pageable next() {
            // Spring pageables are immutable: next returns a wrapper of a new page one number
            // higher, and this one stays as it was.
            return new PageableWrapper(base.next());
        }

        @Override
        public Query.Pageable previousOrFirst() {
            return new PageableWrapper(base.previousOrFirst());
        }

        @Override
        public Query.Pageable first() {
            return new PageableWrapper(base.first());
        }

        @Override
        public boolean hasPrevious() {
            return base.hasPrevious();
        }
    }

    /**
     * Unlike the other wrappers, these setters change the held GroupBy and return this same
     * wrapper, so chained calls all act on one object.
     */
    static class GroupByWrapper extends Wrapped<org.springframework.data.mongodb.core.mapreduce.GroupBy> implements GroupBy {
        GroupByWrapper(org.springframework.data.mongodb.core.mapreduce.GroupBy base) {
            super(base);
        }

        @Override
        public GroupBy initialDocument(String initialDocument) {
            base.initialDocument(initialDocument);
            return this;
        }

        @Override
        public GroupBy reduceFunction(String reduceFunction) {
            base.reduceFunction(reduceFunction);
            return this;
        }

        @Override
        public GroupBy finalizeFunction(String finalizeFunction) {
            base.finalizeFunction(finalizeFunction);
            return this;
        }
    }

    static class DBObjectWrapper extends Wrapped<BasicDBObject> implements DBObject {
        DBObjectWrapper(BasicDBObject base) {
            super(base);
        }

        @Override
        public Object put(String s, Object o) {
            return base.put(s, o);
        }

        @Override
        public void putAll(DBObject dbObject) {
            // The argument's base must be a BSONObject, for example another DBObjectWrapper's
            // BasicDBObject.
            base.putAll((BSONObject) dbObject.getBase());
        }

        @Override
        public void putAll(Map map) {
            base.putAll(map);
        }

        @Override
        public Object get(String s) {
            return base.get(s);
        }

        @Override
        public Map toMap() {
            return base.toMap();
        }

        @Override
        public Object removeField(String s) {
            return base.removeField(s);
        }

        @Override
        public boolean containsField(String s) {
            return base.containsField(s);
        }

        @Override
        public Set<String> keySet() {
            return base.keySet();
        }

        @Override
        public void markAsPartialObject() {
            base.markAsPartialObject();
        }

        @Override
        public boolean isPartialObject() {
            return base.isPartialObject();
        }

        @Override
        public DBObject parse(String json) {
            // This object's own entries play no part; the result is a new wrapper around the
            // parsed JSON.
            return new DBObjectWrapper(BasicDBObject.parse(json));
        }
    }

    @Override
    public Query newQuery() {
        return new MongoQuery(new org.springframework.data.mongodb.core.query.Query());
    }

    @Override
    public Query newQuery(Criteria criteria) {
        // criteria must wrap a Spring Criteria, which becomes the query's filter.
        return new MongoQuery(new org.springframework.data.mongodb.core.query.Query(criteria.getBase()));
    }

    @Override
    public Criteria newCriteria() {
        return new MongoCriteria(new org.springframework.data.mongodb.core.query.Criteria());
    }

    @Override
    public Criteria newCriteria(String key) {
        return new MongoCriteria(new org.springframework.data.mongodb.core.query.Criteria(key));
    }

    @Override
    public Aggregation newAggregation(Object... operations) {
        // Each operation may be a wrapper or a raw Spring stage. The stages keep the order in
        // which they were given.
        return new Wrapped<>(org.springframework.data.mongodb.core.aggregation.Aggregation.newAggregation(Arrays.stream(operations)
            .map(o -> (org.springframework.data.mongodb.core.aggregation.AggregationOperation) base(o))
            .toArray(org.springframework.data.mongodb.core.aggregation.AggregationOperation[]::new)));
    }

    @Override
    public AggregationOperationCreater aggregationCreater() {
        // MongoCreater has no fields, so returning this instance is enough to serve as the stage
        // factory.
        return this;
    }

    /** localField is the field of the collection from, foreignField the one of the documents in the pipeline, as the query translation names them. */
    @Override
    public AggregationOperation lookup(String from, String localField, String foreignField, String as) {
        // Spring's lookup takes the pipeline field before the field of from. So, with the meanings
        // the comment above gives, foreignField is passed first and localField second.
        return new Operation<>(org.springframework.data.mongodb.core.aggregation.Aggregation.lookup(from, foreignField, localField, as));
    }

    @Override
    public AggregationOperation match(Criteria criteria) {
        // The criteria's base is cast to a Spring Criteria, so only criteria from newCriteria fit
        // here.
        return new Operation<>(org.springframework.data.mongodb.core.aggregation.Aggregation.match(
            (org.springframework.data.mongodb.core.query.Criteria) criteria.getBase()));
    }

    @Override
    public ProjectionOperation project() {
        return new Projection(org.springframework.data.mongodb.core.aggregation.Aggregation.project());
    }

    @Override
    public ProjectionOperation project(String... fields) {
        return new Projection(org.springframework.data.mongodb.core.aggregation.Aggregation.project(fields));
    }

    @Override
    public ProjectionOperation project(List<String> fields) {
        // Copies the list into an array and uses the varargs form; an empty list projects no
        // fields.
        return project(fields.toArray(new String[0]));
    }

    @Override
    public AggregationOperation unwind(String fieldName) {
        return new Operation<>(org.springframework.data.mongodb.core.aggregation.Aggregation.unwind(fieldName));
    }

    @Override
    public AggregationOperation group(String... properties) {
        return new Operation<>(org.springframework.data.mongodb.core.aggregation.Aggregation.group(properties));
    }

    @Override
    public AggregationOperation group(List<String> properties) {
        // Copies the list into an array and uses the varargs form.
        return group(properties.toArray(new String[0]));
    }

    @Override
    public AggregationOperation sort(Query.Sort sort) {
        // sort must wrap a Spring Sort, as those from newSort do.
        return new Operation<>(org.springframework.data.mongodb.core.aggregation.Aggregation.sort((Sort) sort.getBase()));
    }

    @Override
    public AggregationOperation skip(long skip) {
        // The number is passed to Spring as is; paired with limit, it gives a page of results.
        return new Operation<>(org.springframework.data.mongodb.core.aggregation.Aggregation.skip(skip));
    }

    @Override
    public AggregationOperation limit(long maxElements) {
        return new Operation<>(org.springframework.data.mongodb.core.aggregation.Aggregation.limit(maxElements));
    }

    @Override
    public Update newUpdate() {
        return new MongoUpdate(new org.springframework.data.mongodb.core.query.Update());
    }

    @Override
    public DBObject newDBObject() {
        return new DBObjectWrapper(new BasicDBObject());
    }

    /**
     * A negative direction sorts descending, as MongoDB's -1.
     */
    @Override
    public Query.Sort newSort(int direction, String... properties) {
        // Only a negative direction sorts descending, so 0 and 1 both sort ascending.
        return new SortWrapper(Sort.by(direction < 0 ? Sort.Direction.DESC : Sort.Direction.ASC, properties));
    }

    @Override
    public Query.Sort newSort(String... properties) {
        // Sorts ascending, Sort.by's default direction.
        return new SortWrapper(Sort.by(properties));
    }

    @Override
    public Query.Pageable newPageable(int pageNo, int pageSize) {
        // pageNo is zero-based, as in PageRequest: page 2 of size 20 has offset 40. A negative
        // page or a size below one makes PageRequest.of throw IllegalArgumentException.
        return new PageableWrapper(PageRequest.of(pageNo, pageSize));
    }

    @Override
    public GroupBy newGroupBy(String... properties) {
        // Groups by the listed keys; use the setters on the returned wrapper to add the initial
        // document and functions.
        return new GroupByWrapper(org.springframework.data.mongodb.core.mapreduce.GroupBy.key(properties));
    }

    @Override
    public GroupBy newGroupBy(String property, boolean unique) {
        // The property and the boolean go unchanged to Spring's GroupBy constructor.
        return new GroupByWrapper(new org.springframework.data.mongodb.core.mapreduce.GroupBy(property, unique));
    }
}
