package cn.fenrovex.agp.service.log;

/**
 * Level of an {@link IAgpLogInfo}.
 */
public enum AgpLogLevel {
    /**
     * Set on the built entry by info(), warn() and error() of ILogInfoBuilder.
     */
    Info,
    Warn,
    Error
}
