/*
 * Carries a definition id, an instance id, a state id and a map of string variables, each stored
 * unchecked by its setter and null until set.
 */
package cn.fenrovex.agp.service.model.batchflow.service;

import java.util.HashMap;

public class SubmitArg {
    private DefinitionId definitionId;
    private String instanceId;
    private String stateId;
    /**
     * Typed as HashMap rather than Map, so callers have to pass a HashMap; it allows null keys and
     * values, and the setter keeps the caller's map, not a copy.
     */
    private HashMap<String, String> vars;

    public void setDefinitionId(DefinitionId definitionId) {
        this.definitionId = definitionId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public void setVars(HashMap<String, String> vars) {
        this.vars = vars;
    }

    public DefinitionId getDefinitionId() {
        return definitionId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getStateId() {
        return stateId;
    }

    public HashMap<String, String> getVars() {
        return vars;
    }
}
