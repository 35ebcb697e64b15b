/*
 * Implements the remote call by handing the service name, function name and arguments straight to
 * the platform's REST invocation helper.
 */
package cn.fenrovex.agp.service.api;

import cn.fenrovex.agp.platform.core.app.ServiceInvoke;

import org.springframework.stereotype.Component;

/**
 *   restful api
 *
 */
@Component
public class RestApiInvoker implements IApiInvoker {
    /**
     * 通过rest协议调用远程接口
     */
    @Override
    public Object invoke(String provide, String functionName, Object... invokeArgument) throws Exception {
        // The varargs array is forwarded unchanged.
        return ServiceInvoke.invokeRest(provide, functionName, invokeArgument);
    }
}
