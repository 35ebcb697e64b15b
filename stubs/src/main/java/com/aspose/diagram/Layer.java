/*
 * Stand-in for Aspose.Diagram's com.aspose.diagram.Layer (not served): one row of a page's Layer section.
 */
package com.aspose.diagram;

import com.microsoft.schemas.office.visio.x2012.main.RowType;

public class Layer {
    private final RowType row;
    private final Cells cells;

    Layer(RowType row) {
        this.row = row;
        this.cells = new Cells(row);
    }

    public StrValue getName() { return cells.str("Name"); }

    public BoolValue getVisible() { return cells.bool("Visible"); }

    public StrValue getColor() { return cells.str("Color"); }

    public int getDel() {
        return row.isSetDel() && row.getDel() ? BoolValue.TRUE : BoolValue.FALSE;
    }

    public int getIX() {
        return row.isSetIX() ? (int) row.getIX() : 0;
    }
}
