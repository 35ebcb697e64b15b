/*
 * Routes an action-instance id to whichever IActsCallHandler bean in the context lists it among
 * its enabled actions, then either runs the call or returns that action's ActInsInfo. Both public
 * methods share getHandler, which fetches the handler list afresh on each call. An id that no
 * handler enables makes Spring's Assert.notNull throw IllegalArgumentException with the id in the
 * message.
 */
package cn.fenrovex.agp.module.datasource.impl;

import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.ioc.CustomConditionalOnMissing;
import cn.fenrovex.agp.service.core.IActsCallHandler;
import cn.fenrovex.agp.service.core.IActsCallService;
import cn.fenrovex.agp.service.model.datasource.ActInsInfo;
import cn.fenrovex.agp.service.model.datasource.ActsCallArg;
import cn.fenrovex.agp.service.model.datasource.ActsCallResult;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
@CustomConditionalOnMissing
public class ActsCallServiceImpl implements IActsCallService {

    /**
     * Handlers are checked in the order ContextManager.findList returns them, so if two enable the
     * same id the first one wins; null means none matched.
     */
    private IActsCallHandler getHandler(String actInsId ){
        List<IActsCallHandler> services = ContextManager.findList(IActsCallHandler.class);
        for( IActsCallHandler service : services ){
            Map<String, ActInsInfo> enableActs = service.getEnableActins();
            if( enableActs.containsKey(actInsId) ){
                return service;
            }
        }
        return null;
    }
    @Override
    public ActsCallResult exeActIns(ActsCallArg arg) {
        IActsCallHandler actService = getHandler(arg.getActInsId());
        Assert.notNull(actService, "未知动作："+arg.getActInsId());
        return actService.executeActins(arg);
    }

    @Override
    public ActInsInfo getActInsType(String actInsId) {
        IActsCallHandler actService = getHandler(actInsId);
        Assert.notNull(actService, "未知动作："+actInsId);
        return actService.getEnableActins().get(actInsId);
    }

}
