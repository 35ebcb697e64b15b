package cn.fenrovex.agp.service.log;

import cn.fenrovex.agp.platform.core.ioc.ContextManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Fluent builder of an {@link IAgpLogInfo}. info(), warn() and error() build the entry with that
 * level and hand it, with the builder's config, to the IAgpLogger in use.
 */
public interface ILogInfoBuilder {
    <T extends ILogInfoBuilder> T config(String k, Object v);

    Map<String, Object> getConfig();

    IAgpLogInfo build();

    <T extends ILogInfoBuilder> T threadInfo(String threadInfo);

    <T extends ILogInfoBuilder> T start(Date start);

    <T extends ILogInfoBuilder> T end(Date end);

    <T extends ILogInfoBuilder> T execTime(long exectime);

    <T extends ILogInfoBuilder> T msg(String msg);

    <T extends ILogInfoBuilder> T dbInfo(String dbInfo);

    <T extends ILogInfoBuilder> T serverInfo(String serverInfo);

    <T extends ILogInfoBuilder> T logInfo(String key, Object value);

    <T extends ILogInfoBuilder> T reset();

    /**
     * Marks the entry as one the logger must not persist (config key "noLog").
     */
    default <T extends ILogInfoBuilder> T noLog(boolean noLog) {
        return config("noLog", noLog);
    }

    /**
     * The entry is written with whatever the builder holds; nothing is required first.
     */
    default void info() {
        write(AgpLogLevel.Info);
    }

    /**
     * The message is set before build(), so it is part of the Warn entry.
     */
    default void warn(String msg) {
        msg(msg);
        write(AgpLogLevel.Warn);
    }

    /**
     * A null throwable still writes an Error entry, only without a message or an "error" stack
     * trace.
     */
    default void error(Throwable e) {
        if (e != null) {
            msg(e.getMessage());
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            logInfo("error", sw.toString());
        }
        write(AgpLogLevel.Error);
    }

    /**
     * Shared by info, warn and error. The level is set only after build(). The logger is chosen as
     * IAgpLogger does: the first bean, else a new SimpleAgpLogger. The builder's config, noLog
     * among it, goes along with the entry.
     */
    private void write(AgpLogLevel level) {
        IAgpLogInfo info = build();
        info.setLevel(level);
        List<IAgpLogger> loggers = ContextManager.findList(IAgpLogger.class);
        IAgpLogger logger = loggers.isEmpty() ? new SimpleAgpLogger() : loggers.get(0);
        logger.log(getConfig(), info);
    }
}
