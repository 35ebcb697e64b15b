/*
 * Passes one result through a chain of handlers found in ContextManager.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.platform.core.ioc.ContextManager;

import java.util.List;

public interface ICallableHandler {
    static void handleAll(Object result) {
        List<ICallableHandler> list = ContextManager.findList(ICallableHandler.class);
        if (list != null) {
            for (ICallableHandler handler : list) {
                // Stops at the first handler that returns false, so later handlers never see the
                // result. When the list is null, no handler runs.
                if (!handler.handle(result)) {
                    break;
                }
            }
        }
    }

    boolean handle(Object result);
}
