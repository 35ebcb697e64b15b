/*
 * Pairs a definition id with a shape id string; neither is checked, so null or empty values reach
 * whatever reads this argument.
 */
package cn.fenrovex.agp.service.model.batchflow.service;

public class GetShapeArg {
    private DefinitionId definitionId;
    private String shapeId;

    public void setDefinitionId(DefinitionId definitionId) {
        this.definitionId = definitionId;
    }

    public void setShapeId(String shapeId) {
        this.shapeId = shapeId;
    }

    public DefinitionId getDefinitionId() {
        return definitionId;
    }

    public String getShapeId() {
        return shapeId;
    }
}
