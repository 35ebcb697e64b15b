/*
 * Stand-in for Aspose.Diagram's com.aspose.diagram.Coordinate (not served): one row of a Geometry section (its X and Y cells and whether it is deleted: 2 when deleted).
 */
package com.aspose.diagram;

import com.microsoft.schemas.office.visio.x2012.main.RowType;

public class Coordinate {
    protected final Cells cells;
    private final boolean del;

    Coordinate(RowType row) {
        this.cells = new Cells(row);
        this.del = row.isSetDel() && row.getDel();
    }

    public int getDel() {
        return del ? BoolValue.TRUE : BoolValue.FALSE;
    }

    public DoubleValue getX() { return cells.dbl("X"); }

    public DoubleValue getY() { return cells.dbl("Y"); }

    static Coordinate of(RowType row) {
        String t = row.getT() == null ? "" : row.getT();
        switch (t) {
            case "MoveTo":
                return new MoveTo(row);
            case "LineTo":
                return new LineTo(row);
            case "ArcTo":
                return new ArcTo(row);
            case "EllipticalArcTo":
                return new EllipticalArcTo(row);
            case "Ellipse":
                return new Ellipse(row);
            case "PolylineTo":
                return new PolylineTo(row);
            default:
                return new Coordinate(row);
        }
    }
}
