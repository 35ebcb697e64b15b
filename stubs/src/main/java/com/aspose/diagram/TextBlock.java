/*
 * Stand-in for Aspose.Diagram's com.aspose.diagram.TextBlock (not served): the text block cells of a shape.
 */
package com.aspose.diagram;

public class TextBlock {
    private final Cells cells;

    TextBlock(Cells cells) {
        this.cells = cells;
    }

    public IntValue getVerticalAlign() { return cells.integer("VerticalAlign", Integer.MIN_VALUE); }

    public IntValue getTextDirection() { return cells.integer("TextDirection", Integer.MIN_VALUE); }
}
