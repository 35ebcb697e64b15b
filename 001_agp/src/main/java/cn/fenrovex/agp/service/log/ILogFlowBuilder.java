package cn.fenrovex.agp.service.log;

/**
 * Builder of a flow log entry.
 */
public interface ILogFlowBuilder extends ILogInfoBuilder {
}
