package cn.fenrovex.agp.platform.core.app;

/**
 * Context handed through the policy handlers of one service call.
 */
public class ServiceInvokeContext {
}
