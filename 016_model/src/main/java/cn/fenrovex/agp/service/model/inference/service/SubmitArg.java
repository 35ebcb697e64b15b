/*
 * Request holder addressing one instance and one state id, with a map of variable names to string
 * values.
 */
package cn.fenrovex.agp.service.model.inference.service;

import java.util.HashMap;

public class SubmitArg {
    private String instanceId;
    private String stateId;
    /**
     * Typed as HashMap rather than Map, so callers must pass a HashMap or a subclass of it; if no
     * map is set it stays null.
     */
    private HashMap<String, String> vars;

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public void setVars(HashMap<String, String> vars) {
        this.vars = vars;
    }

    public String getInstanceId() {
        return this.instanceId;
    }

    public String getStateId() {
        return this.stateId;
    }

    public HashMap<String, String> getVars() {
        return this.vars;
    }
}
