/*
 * Stand-in for Aspose.Diagram's com.aspose.diagram.Master (not served): one master (stencil shape) of the document.
 */
package com.aspose.diagram;

import java.util.ArrayList;
import java.util.List;

public class Master {
    private final int id;
    final List<Shape> shapes = new ArrayList<>();

    Master(int id) {
        this.id = id;
    }

    public int getID() {
        return id;
    }

    public ItemCollection<Shape> getShapes() {
        return new ItemCollection<>(shapes);
    }

    Shape findShape(long shapeId) {
        for (Shape shape : shapes) {
            Shape found = shape.findShape(shapeId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
