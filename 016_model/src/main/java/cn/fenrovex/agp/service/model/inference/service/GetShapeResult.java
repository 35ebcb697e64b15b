/*
 * Response holder returning one Shape together with a list of engine RuleVar objects, kept apart
 * from the shape's own string fields of variable ids, names and runtime values.
 */
package cn.fenrovex.agp.service.model.inference.service;

import cn.fenrovex.agp.service.model.inference.engine.model.RuleVar;
import cn.fenrovex.agp.service.model.inference.graph.Shape;

import java.util.List;

public class GetShapeResult {

    private Shape shape;
    private List<RuleVar> ruleVars;

    public void setShape(Shape shape) {
        this.shape = shape;
    }

    public void setRuleVars(List<RuleVar> ruleVars) {
        this.ruleVars = ruleVars;
    }

    public Shape getShape() {
        return this.shape;
    }

    public List<RuleVar> getRuleVars() {
        return this.ruleVars;
    }
}
