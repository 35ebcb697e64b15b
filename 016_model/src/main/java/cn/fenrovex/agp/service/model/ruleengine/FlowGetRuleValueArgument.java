/*
 * Request holder for GetRuleValueService.analysisFlowGetRuleValue, naming the rule by packlabel
 * and rulecode rather than by the ids that GetRuleValueArgument uses.
 */
package cn.fenrovex.agp.service.model.ruleengine;

public class FlowGetRuleValueArgument {

    String packlabel;
    String rulecode;
    String judgeobjid;

    public void setPacklabel(String packlabel) {
        this.packlabel = packlabel;
    }

    public void setRulecode(String rulecode) {
        this.rulecode = rulecode;
    }

    public void setJudgeobjid(String judgeobjid) {
        this.judgeobjid = judgeobjid;
    }

    public String getPacklabel() {
        return packlabel;
    }

    public String getRulecode() {
        return rulecode;
    }

    public String getJudgeobjid() {
        return judgeobjid;
    }
}
