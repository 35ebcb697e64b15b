package cn.fenrovex.agp.module.mybatis;

import org.apache.ibatis.logging.Log;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MyBatis log over slf4j. Statement loggers (every name but MyBatis's own "org.mybatis" ones) say
 * they are debug-enabled, so MyBatis hands each statement's lines to debug(String), where a
 * subclass can collect them; the rest follow the slf4j level.
 */
public class MyLogging implements Log {
    protected final Logger log;

    public MyLogging(String clazz) {
        this.log = LoggerFactory.getLogger(clazz);
    }

    @Override
    public boolean isDebugEnabled() {
        // Every logger outside "org.mybatis" reports debug enabled whatever the slf4j level. Its
        // lines still go to log.debug, so slf4j writes them only at debug level unless a subclass
        // overrides debug.
        return !log.getName().startsWith("org.mybatis") || log.isDebugEnabled();
    }

    @Override
    public boolean isTraceEnabled() {
        // Trace and the other levels follow slf4j unchanged.
        return log.isTraceEnabled();
    }

    @Override
    public void error(String s, Throwable e) {
        log.error(s, e);
    }

    @Override
    public void error(String s) {
        log.error(s);
    }

    @Override
    public void debug(String s) {
        log.debug(s);
    }

    @Override
    public void trace(String s) {
        log.trace(s);
    }

    @Override
    public void warn(String s) {
        log.warn(s);
    }
}
