/*
 * Response holder for loading inference: it returns the instance id, the Graph, the engine
 * Instance, rule variables and a string-to-string result map, plus flags that tell the caller what
 * to do next. Each field is private and is reached through one setter and one getter with no logic
 * between them. The three boolean flags are primitives, so any flag that is never set stays false,
 * while the object fields stay null.
 */
package cn.fenrovex.agp.service.model.inference.service;

import cn.fenrovex.agp.service.model.inference.engine.model.Instance;
import cn.fenrovex.agp.service.model.inference.engine.model.RuleVar;
import cn.fenrovex.agp.service.model.inference.graph.Graph;

import java.util.List;
import java.util.Map;

public class LoadInferenceResult {

    private String instanceId;
    private Graph graph;
    private Instance instance;

    private List<RuleVar> ruleVars;
    /**
     * Keys and values are both strings; the map stays null if setResult is never called.
     */
    private Map<String, String> result;

    //录入处理
    private boolean needNotifyResult;

    //条件处理
    private String conditionActivityId;
    /**
     * Independent of conditionActivityId: neither setter touches the other field, so a caller
     * reading one cannot assume the other has been set.
     */
    private boolean needUserCondition;
    /**
     * Nothing in this class links it to the autoStart flag of LoadInferenceArg; whatever builds
     * the result sets it separately.
     */
    private boolean needStart;

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setGraph(Graph graph) {
        this.graph = graph;
    }

    public void setInstance(Instance instance) {
        this.instance = instance;
    }

    public void setRuleVars(List<RuleVar> ruleVars) {
        this.ruleVars = ruleVars;
    }

    public void setResult(Map<String, String> result) {
        this.result = result;
    }

    public void setNeedNotifyResult(boolean needNotifyResult) {
        this.needNotifyResult = needNotifyResult;
    }

    public void setConditionActivityId(String conditionActivityId) {
        this.conditionActivityId = conditionActivityId;
    }

    public void setNeedUserCondition(boolean needUserCondition) {
        this.needUserCondition = needUserCondition;
    }

    public void setNeedStart(boolean needStart) {
        this.needStart = needStart;
    }

    public String getInstanceId() {
        return this.instanceId;
    }

    public Graph getGraph() {
        return this.graph;
    }

    public Instance getInstance() {
        return this.instance;
    }

    public List<RuleVar> getRuleVars() {
        return this.ruleVars;
    }

    public Map<String, String> getResult() {
        return this.result;
    }

    public boolean isNeedNotifyResult() {
        return this.needNotifyResult;
    }

    public String getConditionActivityId() {
        return this.conditionActivityId;
    }

    public boolean isNeedUserCondition() {
        return this.needUserCondition;
    }

    public boolean isNeedStart() {
        return this.needStart;
    }
}
