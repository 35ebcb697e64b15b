/*
 * Stand-in for Aspose.Diagram's com.aspose.diagram.TextXForm (not served): the text position cells of a shape.
 */
package com.aspose.diagram;

public class TextXForm {
    private final Cells cells;

    TextXForm(Cells cells) {
        this.cells = cells;
    }

    public DoubleValue getTxtPinX() { return cells.dbl("TxtPinX"); }

    public DoubleValue getTxtPinY() { return cells.dbl("TxtPinY"); }

    public DoubleValue getTxtLocPinX() { return cells.dbl("TxtLocPinX"); }

    public DoubleValue getTxtLocPinY() { return cells.dbl("TxtLocPinY"); }

    public DoubleValue getTxtWidth() { return cells.dbl("TxtWidth"); }

    public DoubleValue getTxtHeight() { return cells.dbl("TxtHeight"); }

    public DoubleValue getTxtAngle() { return cells.dbl("TxtAngle"); }
}
