package cn.fenrovex.agp.service.log;

/**
 * Builder of a timed task log entry.
 */
public interface ILogTimeTaskBuilder extends ILogInfoBuilder {
}
