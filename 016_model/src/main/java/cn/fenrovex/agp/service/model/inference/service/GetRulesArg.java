/*
 * Request holder carrying only the id of a rule pack, read and written through accessors.
 */
package cn.fenrovex.agp.service.model.inference.service;

public class GetRulesArg {
    private String rulePackId;

    public void setRulePackId(String rulePackId) {
        this.rulePackId = rulePackId;
    }

    public String getRulePackId() {
        return this.rulePackId;
    }
}
