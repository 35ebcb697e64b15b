/*
 * Stand-in for Aspose.Diagram's com.aspose.diagram.Para (not served): one row of a shape's Paragraph section.
 */
package com.aspose.diagram;

public class Para {
    private final Cells cells;

    Para(Cells cells) {
        this.cells = cells;
    }

    public IntValue getHorzAlign() { return cells.integer("HorzAlign", Integer.MIN_VALUE); }
}
