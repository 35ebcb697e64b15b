package cn.fenrovex.agp.service.log;

/**
 * Builder of a configuration log entry.
 */
public interface ILogConfigBuilder extends ILogInfoBuilder {
}
