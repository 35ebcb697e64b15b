/*
 * Stand-in for Aspose.Diagram's com.aspose.diagram.EllipticalArcTo (not served): an EllipticalArcTo geometry row.
 */
package com.aspose.diagram;

import com.microsoft.schemas.office.visio.x2012.main.RowType;

public class EllipticalArcTo extends Coordinate {
    EllipticalArcTo(RowType row) {
        super(row);
    }

    public DoubleValue getA() { return cells.dbl("A"); }

    public DoubleValue getB() { return cells.dbl("B"); }

    public DoubleValue getC() { return cells.dbl("C"); }

    public DoubleValue getD() { return cells.dbl("D"); }
}
