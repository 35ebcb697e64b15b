package cn.fenrovex.agp.service.log;

/**
 * One built log entry, handed to {@link IAgpLogger#log(java.util.Map, IAgpLogInfo)}.
 */
public interface IAgpLogInfo {
    IAgpLogInfo clone();

    String getGroup();

    String getAppId();

    String getUserId();

    String getUserName();

    String getLogType();

    AgpLogLevel getLevel();

    /**
     * Called by ILogInfoBuilder after build(), so the level a builder writes with overrides any
     * level build() set.
     */
    void setLevel(AgpLogLevel level);

    Object getContent();

    String getClient();
}
