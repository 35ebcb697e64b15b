/*
 * Request holder naming the record and the definition to start inference for; unlike
 * LoadInferenceArg it has no auto-start flag.
 */
package cn.fenrovex.agp.service.model.inference.service;

public class StartInferenceArg {
    private String recordId;
    private String definitionId;

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setDefinitionId(String definitionId) {
        this.definitionId = definitionId;
    }

    public String getRecordId() {
        return this.recordId;
    }

    public String getDefinitionId() {
        return this.definitionId;
    }
}
