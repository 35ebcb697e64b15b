package cn.fenrovex.agp.service.log;

import cn.fenrovex.agp.platform.core.ioc.ContextManager;

import java.util.List;
import java.util.Map;

/**
 * Writes built log entries. The logger in use is the first IAgpLogger bean, or a
 * {@link SimpleAgpLogger} when there is none (or no Spring context).
 */
public interface IAgpLogger {
    void log(Map<String, Object> config, IAgpLogInfo info);

    <T extends ILogInfoBuilder> T newBuilder(Class<T> clazz);

    /**
     * Each call looks the logger up anew; nothing is cached between calls.
     */
    static ILogSqlBuilder logSqlBuilder() {
        return current().newBuilder(ILogSqlBuilder.class);
    }

    static ILogApiBuilder logApiBuilder() {
        return current().newBuilder(ILogApiBuilder.class);
    }

    /**
     * The first IAgpLogger bean wins. With none, a new SimpleAgpLogger is made on every call.
     */
    private static IAgpLogger current() {
        List<IAgpLogger> loggers = ContextManager.findList(IAgpLogger.class);
        return loggers.isEmpty() ? new SimpleAgpLogger() : loggers.get(0);
    }
}
