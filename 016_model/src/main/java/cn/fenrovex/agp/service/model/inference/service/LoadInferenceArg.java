/*
 * Request holder naming the record and the definition to load inference for, plus an auto-start
 * flag.
 */
package cn.fenrovex.agp.service.model.inference.service;

public class LoadInferenceArg {

    private String recordId;
    private String definitionId;
    /**
     * Primitive flag, so it reads false unless setAutoStart(true) is called.
     */
    private boolean autoStart;

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setDefinitionId(String definitionId) {
        this.definitionId = definitionId;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public String getRecordId() {
        return this.recordId;
    }

    public String getDefinitionId() {
        return this.definitionId;
    }

    public boolean isAutoStart() {
        return this.autoStart;
    }
}
