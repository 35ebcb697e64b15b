/*
 * Stand-in for Aspose.Diagram's com.aspose.diagram.XForm (not served): the position cells of a shape.
 */
package com.aspose.diagram;

public class XForm {
    private final Cells cells;

    XForm(Cells cells) {
        this.cells = cells;
    }

    public DoubleValue getPinX() { return cells.dbl("PinX"); }

    public DoubleValue getPinY() { return cells.dbl("PinY"); }

    public DoubleValue getWidth() { return cells.dbl("Width"); }

    public DoubleValue getHeight() { return cells.dbl("Height"); }

    public DoubleValue getLocPinX() { return cells.dbl("LocPinX"); }

    public DoubleValue getLocPinY() { return cells.dbl("LocPinY"); }

    public DoubleValue getAngle() { return cells.dbl("Angle"); }

    public BoolValue getFlipX() { return cells.bool("FlipX"); }

    public BoolValue getFlipY() { return cells.bool("FlipY"); }
}
