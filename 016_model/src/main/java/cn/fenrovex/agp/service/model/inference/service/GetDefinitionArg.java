/*
 * Request holder carrying just the id of one definition, with plain accessor methods.
 */
package cn.fenrovex.agp.service.model.inference.service;

public class GetDefinitionArg {
    private String definitionId;

    public void setDefinitionId(String definitionId) {
        this.definitionId = definitionId;
    }

    public String getDefinitionId() {
        return this.definitionId;
    }
}
