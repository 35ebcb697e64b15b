/*
 * Request holder pairing a definition id with a shape id, the two keys needed to pick out one
 * Shape in that definition's graph.
 */
package cn.fenrovex.agp.service.model.inference.service;

public class GetShapeArg {
    private String definitionId;
    private String shapeId;

    public void setDefinitionId(String definitionId) {
        this.definitionId = definitionId;
    }

    public void setShapeId(String shapeId) {
        this.shapeId = shapeId;
    }

    public String getDefinitionId() {
        return this.definitionId;
    }

    public String getShapeId() {
        return this.shapeId;
    }
}
