/*
 * Rule-value evaluation, keyed either by ids or by flow label and code.
 */
package cn.fenrovex.agp.service.model.ruleengine;

public interface GetRuleValueService {

    Object analysisGetRuleValue(GetRuleValueArgument param);

    Object analysisFlowGetRuleValue(FlowGetRuleValueArgument param);
}
