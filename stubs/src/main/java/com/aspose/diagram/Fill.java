/*
 * Stand-in for Aspose.Diagram's com.aspose.diagram.Fill (not served): the fill format cells of a shape.
 */
package com.aspose.diagram;

public class Fill {
    private final Cells cells;

    Fill(Cells cells) {
        this.cells = cells;
    }

    public StrValue getFillForegnd() { return cells.str("FillForegnd"); }

    public StrValue getFillBkgnd() { return cells.str("FillBkgnd"); }

    public IntValue getFillPattern() { return cells.integer("FillPattern", -Integer.MAX_VALUE); }
}
