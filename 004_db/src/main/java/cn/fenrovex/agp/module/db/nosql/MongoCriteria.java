/*
 * Adapts the platform's Criteria interface to Spring Data MongoDB: the wrapper holds one Spring
 * Criteria in base, and every operator applies itself to that object and returns this same
 * wrapper, so calls chain. Operators chained on one wrapper build up a single Spring criteria, and
 * getCriteriaObject shows every call made so far. The combining operators unwrap their argument
 * wrappers through getBase before passing them on. Every Criteria handed to them must therefore
 * wrap a Spring Criteria.
 */
package cn.fenrovex.agp.module.db.nosql;

import cn.fenrovex.agp.service.model.nosql.Criteria;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * The Criteria of the Mongo database: each member hands on to Spring Data MongoDB's Criteria.
 */
public class MongoCriteria extends MongoCreater.Wrapped<org.springframework.data.mongodb.core.query.Criteria> implements Criteria {

    MongoCriteria(org.springframework.data.mongodb.core.query.Criteria base) {
        super(base);
    }

    /**
     * Unwraps each argument to its Spring Criteria for the or, nor and and operators. An argument
     * whose getBase is not a Spring Criteria fails here with ClassCastException, and an empty
     * array gives an empty array.
     */
    private static org.springframework.data.mongodb.core.query.Criteria[] bases(Criteria... criterias) {
        return Arrays.stream(criterias).map(c -> (org.springframework.data.mongodb.core.query.Criteria) c.getBase())
            .toArray(org.springframework.data.mongodb.core.query.Criteria[]::new);
    }

    /**
     * getKey and getCriteriaObject read base directly, so they reflect every operator already
     * applied through this wrapper.
     */
    @Override
    public String getKey() {
        return base.getKey();
    }

    @Override
    public Map<String, Object> getCriteriaObject() {
        return base.getCriteriaObject();
    }

    @Override
    public Criteria is(Object o) {
        base.is(o);
        return this;
    }

    @Override
    public Criteria ne(Object o) {
        base.ne(o);
        return this;
    }

    @Override
    public Criteria lt(Object o) {
        base.lt(o);
        return this;
    }

    @Override
    public Criteria lte(Object o) {
        base.lte(o);
        return this;
    }

    @Override
    public Criteria gt(Object o) {
        base.gt(o);
        return this;
    }

    @Override
    public Criteria gte(Object o) {
        // Operators on the same key merge into one condition. For example, gte(18) then lt(65) on
        // the key age gives {age: {$gte: 18, $lt: 65}} from getCriteriaObject.
        base.gte(o);
        return this;
    }

    @Override
    public Criteria in(Object... values) {
        base.in(values);
        return this;
    }

    @Override
    public Criteria in(Collection<?> collection) {
        base.in(collection);
        return this;
    }

    @Override
    public Criteria nin(Object... values) {
        base.nin(values);
        return this;
    }

    @Override
    public Criteria nin(Collection<?> collection) {
        base.nin(collection);
        return this;
    }

    @Override
    public Criteria all(Object... values) {
        base.all(values);
        return this;
    }

    @Override
    public Criteria all(Collection<?> collection) {
        base.all(collection);
        return this;
    }

    @Override
    public Criteria mod(Number value, Number remainder) {
        base.mod(value, remainder);
        return this;
    }

    @Override
    public Criteria size(int i) {
        base.size(i);
        return this;
    }

    @Override
    public Criteria exists(boolean b) {
        base.exists(b);
        return this;
    }

    @Override
    public Criteria type(int type) {
        base.type(type);
        return this;
    }

    @Override
    public Criteria not() {
        base.not();
        return this;
    }

    @Override
    public Criteria regex(String s) {
        base.regex(s);
        return this;
    }

    @Override
    public Criteria regex(String regex, String options) {
        base.regex(regex, options);
        return this;
    }

    @Override
    public Criteria maxDistance(double max) {
        base.maxDistance(max);
        return this;
    }

    @Override
    public Criteria minDistance(double min) {
        base.minDistance(min);
        return this;
    }

    @Override
    public Criteria elemMatch(Criteria criteria) {
        base.elemMatch(criteria.getBase());
        return this;
    }

    @Override
    public Criteria orOperator(Criteria... criterias) {
        // bases unwraps each argument, so the listed criteria are combined under $or inside this
        // criteria's document. norOperator and andOperator below differ only in the operator.
        base.orOperator(bases(criterias));
        return this;
    }

    @Override
    public Criteria norOperator(Criteria... criterias) {
        base.norOperator(bases(criterias));
        return this;
    }

    @Override
    public Criteria andOperator(Criteria... criterias) {
        base.andOperator(bases(criterias));
        return this;
    }
}
