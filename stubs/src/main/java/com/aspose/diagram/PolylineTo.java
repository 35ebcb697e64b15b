/*
 * Stand-in for Aspose.Diagram's com.aspose.diagram.PolylineTo (not served): a PolylineTo geometry row (A holds the POLYLINE formula).
 */
package com.aspose.diagram;

import com.microsoft.schemas.office.visio.x2012.main.RowType;

public class PolylineTo extends Coordinate {
    PolylineTo(RowType row) {
        super(row);
    }

    public StrValue getA() { return cells.str("A"); }
}
