/*
 * Collects nine values returned together: an instance id, a Graph, an Instance, a list of RuleVar
 * entries, two string maps and three boolean flags. Each setter stores the given reference without
 * copying, and each getter hands back that same object, so a caller that mutates the graph or a
 * map changes what this holder exposes. Nothing checks that the fields agree with one another.
 */
package cn.fenrovex.agp.service.model.batchflow.service;

import cn.fenrovex.agp.service.model.batchflow.engine.model.Instance;
import cn.fenrovex.agp.service.model.batchflow.engine.model.RuleVar;
import cn.fenrovex.agp.service.model.batchflow.graph.Graph;

import java.util.List;
import java.util.Map;

public class LoadResult {
    private String instanceId;
    /**
     * A Graph built with its no-argument constructor starts with empty Shapes and Connections
     * lists, and its finders match GID ignoring case.
     */
    private Graph graph;
    private Instance instance;
    private List<RuleVar> ruleVars;
    /**
     * Stays null, not empty, until setResult runs; the same holds for message and setMessage.
     */
    private Map<String, String> result;
    /**
     * This flag and the other two are primitive booleans that default to false, so a result whose
     * flag setters are never called reports none of them set.
     */
    private boolean needNotifyResult;
    private boolean needStart;
    private Map<String, String> message;
    private boolean needNotifyMessage;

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

    public void setNeedStart(boolean needStart) {
        this.needStart = needStart;
    }

    public void setMessage(Map<String, String> message) {
        this.message = message;
    }

    public void setNeedNotifyMessage(boolean needNotifyMessage) {
        this.needNotifyMessage = needNotifyMessage;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public Graph getGraph() {
        return graph;
    }

    public Instance getInstance() {
        return instance;
    }

    public List<RuleVar> getRuleVars() {
        return ruleVars;
    }

    public Map<String, String> getResult() {
        return result;
    }

    public boolean isNeedNotifyResult() {
        return needNotifyResult;
    }

    public boolean isNeedStart() {
        return needStart;
    }

    public Map<String, String> getMessage() {
        return message;
    }

    public boolean isNeedNotifyMessage() {
        return needNotifyMessage;
    }
}
