/*
 * Carries a definition id, a record id string and an autoStart flag; the setters store values
 * unchecked.
 */
package cn.fenrovex.agp.service.model.batchflow.service;

public class LoadArg {
    private DefinitionId definitionId;
    private String recordId;
    /**
     * A primitive boolean, so it is false whenever setAutoStart is never called and can never be
     * null.
     */
    private boolean autoStart;

    public void setDefinitionId(DefinitionId definitionId) {
        this.definitionId = definitionId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public DefinitionId getDefinitionId() {
        return definitionId;
    }

    public String getRecordId() {
        return recordId;
    }

    public boolean isAutoStart() {
        return autoStart;
    }
}
