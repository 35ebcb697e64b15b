/*
 * Wraps another MyBatis Executor and forwards every call to it. Only update and the two query
 * forms add anything around the delegate call. They write begin and end debug lines on the
 * statement's log, and end runs in finally, so the closing line is written even when the statement
 * throws. A RuntimeException whose cause chain holds a CancelExecuteException counts as a
 * cancelled statement. Update then reports 0 rows and a query gives an empty list. Any other
 * RuntimeException is rethrown, and SQLException is not caught at all. queryCursor and the
 * transaction, cache and lifecycle calls pass straight through, with no markers.
 */
package cn.fenrovex.agp.module.mybatis;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.cache.CacheKey;
import org.apache.ibatis.cursor.Cursor;
import org.apache.ibatis.executor.BatchResult;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.logging.Log;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.transaction.Transaction;

/**
 * Executor wrapper: marks the start and end of each statement in the statement's log ("begin
 * wrapped statementLog" / "end wrapped statementLog", which AgpLogging groups the statement's lines
 * by), and turns a statement cancelled from its dynamic SQL (the cancelExecute() function) into an
 * empty result.
 */
class MybatisWrappedExecutor implements Executor {

    /**
     * Thrown while the dynamic SQL is built to skip running the statement.
     */
    public static class CancelExecuteException extends RuntimeException {
        public CancelExecuteException() {
            super("cancelExecute");
        }
    }

    /**
     * The executor that does the real work. Every method of the wrapper ends in a call on it.
     */
    private final Executor delegate;

    MybatisWrappedExecutor(Executor delegate) {
        this.delegate = delegate;
    }

    /**
     * Writes the marker only when the statement log reports debug enabled, so quiet loggers
     * receive nothing.
     */
    private static void begin(MappedStatement ms) {
        Log log = ms.getStatementLog();
        if (log.isDebugEnabled()) {
            log.debug("begin wrapped statementLog");
        }
    }

    private static void end(MappedStatement ms) {
        Log log = ms.getStatementLog();
        if (log.isDebugEnabled()) {
            log.debug("end wrapped statementLog");
        }
    }

    /**
     * Walks e and its causes until one is a CancelExecuteException. The loop stops at a null cause
     * or at a throwable that is its own cause, so a self-referencing chain cannot loop forever.
     * For example, a RuntimeException wrapping a CancelExecuteException gives true.
     */
    private static boolean isCancelled(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (t instanceof CancelExecuteException) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int update(MappedStatement ms, Object parameter) throws SQLException {
        begin(ms);
        try {
            // When the update is cancelled, it counts as zero affected rows rather than an error.
            return delegate.update(ms, parameter);
        } catch (RuntimeException e) {
            if (isCancelled(e)) {
                return 0;
            }
            throw e;
        } finally {
            end(ms);
        }
    }

    @Override
    public <E> List<E> query(MappedStatement ms, Object parameter, RowBounds rowBounds, ResultHandler resultHandler, CacheKey cacheKey, BoundSql boundSql) throws SQLException {
        begin(ms);
        try {
            // A cancelled query yields a new empty ArrayList instead of an exception.
            return delegate.query(ms, parameter, rowBounds, resultHandler, cacheKey, boundSql);
        } catch (RuntimeException e) {
            if (isCancelled(e)) {
                return new ArrayList<>();
            }
            throw e;
        } finally {
            end(ms);
        }
    }

    @Override
    public <E> List<E> query(MappedStatement ms, Object parameter, RowBounds rowBounds, ResultHandler resultHandler) throws SQLException {
        begin(ms);
        try {
            return delegate.query(ms, parameter, rowBounds, resultHandler);
        } catch (RuntimeException e) {
            if (isCancelled(e)) {
                return new ArrayList<>();
            }
            throw e;
        } finally {
            end(ms);
        }
    }

    /**
     * Cursor queries get no markers and no cancel handling, so a CancelExecuteException thrown
     * here reaches the caller.
     */
    @Override
    public <E> Cursor<E> queryCursor(MappedStatement ms, Object parameter, RowBounds rowBounds) throws SQLException {
        return delegate.queryCursor(ms, parameter, rowBounds);
    }

    @Override
    public List<BatchResult> flushStatements() throws SQLException {
        return delegate.flushStatements();
    }

    @Override
    public void commit(boolean required) throws SQLException {
        delegate.commit(required);
    }

    @Override
    public void rollback(boolean required) throws SQLException {
        delegate.rollback(required);
    }

    @Override
    public CacheKey createCacheKey(MappedStatement ms, Object parameterObject, RowBounds rowBounds, BoundSql boundSql) {
        return delegate.createCacheKey(ms, parameterObject, rowBounds, boundSql);
    }

    @Override
    public boolean isCached(MappedStatement ms, CacheKey key) {
        return delegate.isCached(ms, key);
    }

    @Override
    public void clearLocalCache() {
        delegate.clearLocalCache();
    }

    @Override
    public void deferLoad(MappedStatement ms, MetaObject resultObject, String property, CacheKey key, Class<?> targetType) {
        delegate.deferLoad(ms, resultObject, property, key, targetType);
    }

    @Override
    public Transaction getTransaction() {
        return delegate.getTransaction();
    }

    @Override
    public void close(boolean forceRollback) {
        delegate.close(forceRollback);
    }

    @Override
    public boolean isClosed() {
        return delegate.isClosed();
    }

    @Override
    public void setExecutorWrapper(Executor executor) {
        delegate.setExecutorWrapper(executor);
    }
}
