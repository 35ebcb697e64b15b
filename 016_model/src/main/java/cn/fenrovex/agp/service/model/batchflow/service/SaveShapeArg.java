/*
 * Pairs a definition id with a Shape object; setShape keeps the caller's reference rather than a
 * copy, and since Shape has public fields, later edits show through getShape.
 */
package cn.fenrovex.agp.service.model.batchflow.service;

import cn.fenrovex.agp.service.model.batchflow.graph.Shape;

public class SaveShapeArg {
    private DefinitionId definitionId;
    private Shape shape;

    public void setDefinitionId(DefinitionId definitionId) {
        this.definitionId = definitionId;
    }

    public void setShape(Shape shape) {
        this.shape = shape;
    }

    public DefinitionId getDefinitionId() {
        return definitionId;
    }

    public Shape getShape() {
        return shape;
    }
}
