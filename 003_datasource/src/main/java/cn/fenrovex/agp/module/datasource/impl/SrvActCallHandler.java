package cn.fenrovex.agp.module.datasource.impl;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.AgpModelService;
import cn.fenrovex.agp.service.core.IActsCallHandler;
import cn.fenrovex.agp.service.core.LogicService;
import cn.fenrovex.agp.service.model.datasource.ActInsInfo;
import cn.fenrovex.agp.service.model.datasource.ActsCallArg;
import cn.fenrovex.agp.service.model.datasource.ActsCallResult;
import cn.fenrovex.agp.service.model.dsinterface.InvokeLogicArgument;
import cn.fenrovex.agp.service.model.dsinterface.SrvAct;
import cn.fenrovex.agp.service.model.dsinterface.SrvActPara;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

/**
 * Runs the service actions (SrvAct) of the model as action instances. Each action of the model is an
 * enabled instance under its action id. Running one fills the action's parameters (the caller's
 * values first, then the defaults of the definition, which may refer to other parameters as
 * @@name@@), rejects a required parameter left empty, and hands the values to the processing logic
 * (LogicService) whose logic id is the action id; its answer is the result's data.
 */
@Service
public class SrvActCallHandler implements IActsCallHandler {

    @Override
    public Map<String, ActInsInfo> getEnableActins() {
        Map<String, ActInsInfo> actins = new LinkedHashMap<>();
        AgpModelService modelService = AgpModelService.instance();
        // Without a model service the map is empty rather than an error.
        List<SrvAct> acts = modelService == null ? null : (List<SrvAct>) modelService.fetchModelData(SrvAct.class.getSimpleName(), "SRV_");
        if (acts != null) {
            for (SrvAct act : acts) {
                // Keyed by action id. A repeated id replaces the earlier value but keeps its first
                // position in the LinkedHashMap.
                actins.put(act.getActId(), ActInsInfo.builder().type(act.getGroupName()).name(act.getActName()).build());
            }
        }
        return actins;
    }

    @Override
    public ActsCallResult executeActins(ActsCallArg actsCallArg) {
        // An unknown action id fails here with IllegalArgumentException.
        SrvAct act = AgpModelService.instance().fetchSrvAct(actsCallArg.getActInsId(), true);
        Assert.notNull(act, "未知动作：" + actsCallArg.getActInsId());

        InvokeLogicArgument logicArg = new InvokeLogicArgument();
        logicArg.setLogicId(act.getActId());
        // Caller values go in before any default, as the class comment describes.
        if (actsCallArg.getParams() != null) {
            for (Object key : actsCallArg.getParams().keySet()) {
                logicArg.put(key.toString(), actsCallArg.getParams().get(key));
            }
        }
        if (act.getActParas() != null) {
            List<SrvActPara> paras = new ArrayList<>(act.getActParas());
            // A missing order counts as 0. List.sort is stable, so parameters with equal orders
            // keep their definition order. Order matters because a default may refer to another
            // parameter as @@name@@.
            paras.sort(Comparator.comparing(p -> p.getParaOrder() == null ? 0 : p.getParaOrder()));
            for (SrvActPara para : paras) {
                // A missing parameter type is passed as 0.
                logicArg.setParamDefaultValue(para.getParaName(), para.getDvalue(), para.getParaType() == null ? 0 : para.getParaType());
                Object value = logicArg.getLogicArgument() == null ? null : logicArg.getLogicArgument().get(para.getParaName());
                // Each parameter is checked right after its default is applied. Only notNull equal
                // to 1 makes it required, and a blank string counts as empty.
                if (Integer.valueOf(1).equals(para.getNotNull()) && StringUtils.isBlank(Convert.toString(value))) {
                    // The message uses the label, or the parameter name when the label is blank.
                    throw new AppException("动作[" + act.getActName() + "]的参数[" + (StringUtils.isBlank(para.getParaLabel()) ? para.getParaName() : para.getParaLabel()) + "]不能为空");
                }
            }
        }

        // Looked up on each call among all LogicService beans, matching the logic id to the action
        // id.
        LogicService logic = CollectionUtil.findOne(ContextManager.findList(LogicService.class),
                s -> StringUtils.equals(s.getLogicId(), act.getActId()));
        Assert.notNull(logic, "未找到动作的处理逻辑：" + act.getActId());
        ActsCallResult result = new ActsCallResult();
        // Whatever the logic returns, null included, becomes the result's data.
        result.setData(logic.invokeLogicService(logicArg));
        return result;
    }
}
