/*
 * Carries a definition id, a change type string and a JSON text together; each setter stores its
 * value as given, with no check, so any of the three may be null.
 */
package cn.fenrovex.agp.service.model.batchflow.service;

public class ChangePropertyArg {
    private DefinitionId definitionId;
    private String changeType;
    /**
     * Kept as raw text; nothing here parses it, so malformed JSON passes through unchanged.
     */
    private String json;

    public void setDefinitionId(DefinitionId definitionId) {
        this.definitionId = definitionId;
    }

    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public DefinitionId getDefinitionId() {
        return definitionId;
    }

    public String getChangeType() {
        return changeType;
    }

    public String getJson() {
        return json;
    }
}
