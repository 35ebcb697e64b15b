/*
 * Stand-in for Aspose.Diagram's com.aspose.diagram.ArcTo (not served): an ArcTo geometry row (A is the bow).
 */
package com.aspose.diagram;

import com.microsoft.schemas.office.visio.x2012.main.RowType;

public class ArcTo extends Coordinate {
    ArcTo(RowType row) {
        super(row);
    }

    public DoubleValue getA() { return cells.dbl("A"); }
}
