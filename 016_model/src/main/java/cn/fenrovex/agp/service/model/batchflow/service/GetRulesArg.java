/*
 * Carries a rule pack id string alone, with no definition id; it stays null until set.
 */
package cn.fenrovex.agp.service.model.batchflow.service;

public class GetRulesArg {

    private String rulePackId;

    public void setRulePackId(String rulePackId) {
        this.rulePackId = rulePackId;
    }

    public String getRulePackId() {
        return this.rulePackId;
    }
}
