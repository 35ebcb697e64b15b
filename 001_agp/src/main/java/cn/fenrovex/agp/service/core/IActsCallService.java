/*
 * Declares looking up the ActInsInfo for an actins id and executing an actins call.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.service.model.datasource.ActInsInfo;
import cn.fenrovex.agp.service.model.datasource.ActsCallArg;
import cn.fenrovex.agp.service.model.datasource.ActsCallResult;

public interface IActsCallService {
    ActInsInfo getActInsType(String actinsId);
    ActsCallResult exeActIns(ActsCallArg arg);
}
