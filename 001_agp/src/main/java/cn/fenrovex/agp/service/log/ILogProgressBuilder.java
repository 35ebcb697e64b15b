package cn.fenrovex.agp.service.log;

/**
 * Builder of a progress log entry.
 */
public interface ILogProgressBuilder extends ILogInfoBuilder {
}
