/*
 * A single endpoint under /api/actscall hands a bound ActsCallArg to the injected service and
 * returns the service's result as the response body.
 */
package cn.fenrovex.agp.module.datasource.ctrl;

import cn.fenrovex.agp.module.datasource.impl.ActsCallServiceImpl;
import cn.fenrovex.agp.service.model.datasource.ActsCallArg;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/api/actscall")
public class ActsCallCtrl {

    @Autowired
    ActsCallServiceImpl actsCallService;

    @RequestMapping("exeActIns")
    @ResponseBody
    public Object exeActIns(ActsCallArg argument) {
        return actsCallService.exeActIns(argument);
    }
}
