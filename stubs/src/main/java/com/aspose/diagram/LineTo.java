/*
 * Stand-in for Aspose.Diagram's com.aspose.diagram.LineTo (not served): a LineTo geometry row.
 */
package com.aspose.diagram;

import com.microsoft.schemas.office.visio.x2012.main.RowType;

public class LineTo extends Coordinate {
    LineTo(RowType row) {
        super(row);
    }
}
