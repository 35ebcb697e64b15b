/*
 * Carries a definition id and a record id string, like LoadArg but without its autoStart flag;
 * both stay null until set.
 */
package cn.fenrovex.agp.service.model.batchflow.service;

public class StartArg {
    private DefinitionId definitionId;
    private String recordId;

    public void setDefinitionId(DefinitionId definitionId) {
        this.definitionId = definitionId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public DefinitionId getDefinitionId() {
        return definitionId;
    }

    public String getRecordId() {
        return recordId;
    }
}
