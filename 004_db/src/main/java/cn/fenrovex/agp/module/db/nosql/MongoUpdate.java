/*
 * Adapts the platform's Update interface to the Spring Data MongoDB Update held in base. Each
 * operator adds its modifier for the given key to base and returns this wrapper, so calls chain
 * into one update document that getUpdateObject reads back. The builder methods hand out wrappers
 * of Spring's builders, which write into the same base.
 */
package cn.fenrovex.agp.module.db.nosql;

import cn.fenrovex.agp.service.model.nosql.Update;

/**
 * The Update of the Mongo database: each member hands on to Spring Data MongoDB's Update.
 */
public class MongoUpdate extends MongoCreater.Wrapped<org.springframework.data.mongodb.core.query.Update> implements Update {

    MongoUpdate(org.springframework.data.mongodb.core.query.Update base) {
        super(base);
    }

    @Override
    public Update set(String key, Object value) {
        // Setting the same key again replaces its earlier value within $set.
        base.set(key, value);
        return this;
    }

    @Override
    public Update setOnInsert(String key, Object value) {
        base.setOnInsert(key, value);
        return this;
    }

    @Override
    public Update unset(String key) {
        base.unset(key);
        return this;
    }

    @Override
    public Update inc(String key, Number inc) {
        base.inc(key, inc);
        return this;
    }

    @Override
    public Update push(String key, Object value) {
        base.push(key, value);
        return this;
    }

    @Override
    public Update pushAll(String key, Object[] values) {
        // All values are appended in one $push with $each. For example, [a, b] on tags gives
        // {$push: {tags: {$each: [a, b]}}}.
        base.push(key).each(values);
        return this;
    }

    @Override
    public Update addToSet(String key, Object value) {
        base.addToSet(key, value);
        return this;
    }

    @Override
    public Update pull(String key, Object value) {
        base.pull(key, value);
        return this;
    }

    @Override
    public Update pullAll(String key, Object[] values) {
        base.pullAll(key, values);
        return this;
    }

    @Override
    public Update rename(String oldName, String newName) {
        base.rename(oldName, newName);
        return this;
    }

    @Override
    public Update currentDate(String key) {
        base.currentDate(key);
        return this;
    }

    @Override
    public Update currentTimestamp(String key) {
        base.currentTimestamp(key);
        return this;
    }

    @Override
    public Update multiply(String key, Number multiplier) {
        base.multiply(key, multiplier);
        return this;
    }

    @Override
    public Update max(String key, Object max) {
        base.max(key, max);
        return this;
    }

    @Override
    public Update min(String key, Object min) {
        base.min(key, min);
        return this;
    }

    @Override
    public PushOperatorBuilder push(String key) {
        return new MongoCreater.Wrapped<>(base.push(key));
    }

    @Override
    public AddToSetBuilder addToSet(String key) {
        return new MongoCreater.Wrapped<>(base.addToSet(key));
    }

    @Override
    public BitwiseOperatorBuilder bitwise(String key) {
        return new MongoCreater.Wrapped<>(base.bitwise(key));
    }

    @Override
    public Update pop(String key, Position pos) {
        // The enum is mapped by constant name, so the platform's Position must keep Spring's
        // names; a name Spring lacks throws IllegalArgumentException. Spring writes FIRST as -1
        // and LAST as 1 for $pop.
        base.pop(key, org.springframework.data.mongodb.core.query.Update.Position.valueOf(pos.name()));
        return this;
    }

    @Override
    public Object getUpdateObject() {
        return base.getUpdateObject();
    }
}
