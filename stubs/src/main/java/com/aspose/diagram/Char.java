/*
 * Stand-in for Aspose.Diagram's com.aspose.diagram.Char (not served): one row of a shape's Character section.
 */
package com.aspose.diagram;

public class Char {
    private final Cells cells;

    Char(Cells cells) {
        this.cells = cells;
    }

    public DoubleValue getSize() { return cells.dbl("Size"); }

    public StrValue getColor() { return cells.str("Color"); }
}
