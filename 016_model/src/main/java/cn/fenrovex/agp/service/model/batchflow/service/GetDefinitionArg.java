/*
 * Wraps only a definition id, which stays null until setDefinitionId is called.
 */
package cn.fenrovex.agp.service.model.batchflow.service;

public class GetDefinitionArg {
    private DefinitionId definitionId;

    public void setDefinitionId(DefinitionId definitionId) {
        this.definitionId = definitionId;
    }

    public DefinitionId getDefinitionId() {
        return definitionId;
    }
}
