/*
 * Request holder pairing a definition id with a whole Shape to store, held by reference so edits
 * to that Shape after setShape remain visible.
 */
package cn.fenrovex.agp.service.model.inference.service;

import cn.fenrovex.agp.service.model.inference.graph.Shape;

public class SaveShapeArg {
    private String definitionId;
    private Shape shape;

    public void setDefinitionId(String definitionId) {
        this.definitionId = definitionId;
    }

    public void setShape(Shape shape) {
        this.shape = shape;
    }

    public String getDefinitionId() {
        return this.definitionId;
    }

    public Shape getShape() {
        return this.shape;
    }
}
