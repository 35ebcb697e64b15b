/*
 * Declares two Spring request-mapped operations: listing enabled actins keyed by string, and
 * executing one from an ActsCallArg.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.service.model.datasource.ActInsInfo;
import cn.fenrovex.agp.service.model.datasource.ActsCallArg;
import cn.fenrovex.agp.service.model.datasource.ActsCallResult;

import java.util.Map;

import org.springframework.web.bind.annotation.RequestMapping;

public interface IActsCallHandler {
    @RequestMapping("getEnableActins")
    Map<String, ActInsInfo> getEnableActins();
    @RequestMapping("executeActins")
    ActsCallResult executeActins(ActsCallArg actsCallArg);
}
