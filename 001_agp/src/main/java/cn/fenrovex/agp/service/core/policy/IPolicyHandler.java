/*
 * Contract for a policy handler. Setters supply the policy definition, the shared container, the
 * invoke context, the source object, the resource id and a database provider. handle then turns an
 * argument into the policy's result, and createPolicyArgument provides a fresh argument object.
 */
package cn.fenrovex.agp.service.core.policy;

import cn.fenrovex.agp.platform.core.app.ServiceInvokeContext;
import cn.fenrovex.agp.platform.core.data.IPolicy;
import cn.fenrovex.agp.platform.core.db.IDB;

/**
 * 业务逻辑处理接口
 */
public interface IPolicyHandler {

    Object createPolicyArgument();

    /**
     * 是否需要注册IPolicyResult对象
     */
    boolean isNeedRegisterResult();

    /**
     * 获取策略定义
     */
    IPolicy getPolicy();

    void setPolicy(IPolicy policy);

    /**
     * 获取策略上下文结果
     */
    IPolicyHandlerContainer getContainer();

    void setContainer(IPolicyHandlerContainer container);

    ServiceInvokeContext getContext();

    void setContext(ServiceInvokeContext context);

    /**
     * 获取执行源
     */
    Object getSource();

    void setSource(Object target);

    String getResId();

    void setResId(String resId);

    /**
     * 事件处理后返回结果
     */
    Object handle(Object argument) throws Exception;

    IDB getCmdExecutorProvider();

    void setCmdExecutorProvider(IDB provider);
}
