/*
 * Request holder for GetRuleValueService.analysisGetRuleValue, naming a rule by rulepackid and
 * ruleid, plus judgeobjid.
 */
package cn.fenrovex.agp.service.model.ruleengine;

public class GetRuleValueArgument {

    /**
     * The fields are package-private, so code in the same package can read them without the
     * getters.
     */
    String rulepackid;
    String ruleid;
    String judgeobjid;

    public void setRulepackid(String rulepackid) {
        this.rulepackid = rulepackid;
    }

    public void setRuleid(String ruleid) {
        this.ruleid = ruleid;
    }

    public void setJudgeobjid(String judgeobjid) {
        this.judgeobjid = judgeobjid;
    }

    public String getRulepackid() {
        return rulepackid;
    }

    public String getRuleid() {
        return ruleid;
    }

    public String getJudgeobjid() {
        return judgeobjid;
    }
}
