/*
 * Declares invoking a logic service. Instance invocation and the logic id both return null unless
 * an implementation overrides them.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.service.model.dsinterface.InvokeLogicArgument;
import cn.fenrovex.agp.service.model.dsinterface.InvokeLogicInsArgument;

public interface LogicService {
    Object invokeLogicService(InvokeLogicArgument arg);

    default String invokeLogicInstance(InvokeLogicInsArgument arg) {
        return null;
    }

    default String getLogicId() {
        return null;
    }
}
