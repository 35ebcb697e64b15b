/*
 * Hooks into MyBatis object creation. Executors are replaced by a MybatisWrappedExecutor, and
 * creating a statement handler hands a pending database name on to DataSourceTransactionScope.
 */
package cn.fenrovex.agp.module.mybatis;

import cn.fenrovex.agp.platform.core.db.transaction.DataSourceTransactionScope;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Invocation;

class MybatisDbInterceptor implements Interceptor {
    public Object intercept(Invocation invocation) throws Throwable {
        // For an Executor target the wrapper is returned in place of proceeding; any other target
        // runs normally.
        if (invocation.getTarget() instanceof Executor) {
            return new MybatisWrappedExecutor((Executor) invocation.getTarget());
        } else {
            return invocation.proceed();
        }
    }

    public Object plugin(Object target) {
        if (target instanceof Executor) {
            return new MybatisWrappedExecutor((Executor) target);
        } else if (target instanceof StatementHandler) {
            // A pending name is read and reset to null, then passed to DataSourceTransactionScope,
            // so only the next statement handler created uses it. With no pending name nothing
            // changes, and every non-executor target is returned as is.
            if (MyBatisFunctionExtension.currentDbName.get() != null) {
                String dbName = MyBatisFunctionExtension.currentDbName.get();
                MyBatisFunctionExtension.currentDbName.set(null);
                DataSourceTransactionScope.setCurrentDataBaseName(dbName);
            }
        }
        return target;
    }
}
