/*
 * Returns one Shape together with a list of RuleVar entries, each stored by its setter without
 * checks.
 */
package cn.fenrovex.agp.service.model.batchflow.service;

import cn.fenrovex.agp.service.model.batchflow.engine.model.RuleVar;
import cn.fenrovex.agp.service.model.batchflow.graph.Shape;

import java.util.List;

public class GetShapeResult {
    private Shape shape;

    /**
     * Null, not an empty list, until setRuleVars runs; the setter keeps the caller's list, so
     * later changes to it show through the getter.
     */
    private List<RuleVar> ruleVars;

    public void setShape(Shape shape) {
        this.shape = shape;
    }

    public void setRuleVars(List<RuleVar> ruleVars) {
        this.ruleVars = ruleVars;
    }

    public Shape getShape() {
        return shape;
    }

    public List<RuleVar> getRuleVars() {
        return ruleVars;
    }
}
