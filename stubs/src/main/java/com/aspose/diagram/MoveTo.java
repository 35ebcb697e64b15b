/*
 * Stand-in for Aspose.Diagram's com.aspose.diagram.MoveTo (not served): a MoveTo geometry row.
 */
package com.aspose.diagram;

import com.microsoft.schemas.office.visio.x2012.main.RowType;

public class MoveTo extends Coordinate {
    MoveTo(RowType row) {
        super(row);
    }
}
