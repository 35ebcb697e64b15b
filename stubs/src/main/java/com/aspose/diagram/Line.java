/*
 * Stand-in for Aspose.Diagram's com.aspose.diagram.Line (not served): the line format cells of a shape.
 */
package com.aspose.diagram;

public class Line {
    private final Cells cells;

    Line(Cells cells) {
        this.cells = cells;
    }

    public IntValue getLinePattern() { return cells.integer("LinePattern", -Integer.MAX_VALUE); }

    public DoubleValue getLineWeight() { return cells.dbl("LineWeight"); }

    public StrValue getLineColor() { return cells.str("LineColor"); }
}
