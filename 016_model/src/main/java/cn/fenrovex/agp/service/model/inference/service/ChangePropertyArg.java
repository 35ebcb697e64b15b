/*
 * Carries a change request for one definition: its id, a change type string, and a JSON payload
 * kept as unparsed text, all set and read through plain accessors.
 */
package cn.fenrovex.agp.service.model.inference.service;

public class ChangePropertyArg {

    private String definitionId;
    private String changeType;
    private String json;

    public void setDefinitionId(String definitionId) {
        this.definitionId = definitionId;
    }

    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getDefinitionId() {
        return this.definitionId;
    }

    public String getChangeType() {
        return this.changeType;
    }

    public String getJson() {
        return this.json;
    }
}
