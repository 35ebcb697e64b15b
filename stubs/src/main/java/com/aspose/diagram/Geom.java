/*
 * Stand-in for Aspose.Diagram's com.aspose.diagram.Geom (not served): one Geometry section of a shape.
 */
package com.aspose.diagram;

import com.microsoft.schemas.office.visio.x2012.main.RowType;
import com.microsoft.schemas.office.visio.x2012.main.SectionType;

import java.util.ArrayList;
import java.util.List;

public class Geom {
    private final Cells cells;
    private final List<Coordinate> coordinates = new ArrayList<>();

    Geom(SectionType section) {
        this.cells = new Cells((com.microsoft.schemas.office.visio.x2012.main.RowType) null) {
            @Override
            com.microsoft.schemas.office.visio.x2012.main.CellType cell(String name) {
                for (com.microsoft.schemas.office.visio.x2012.main.CellType c : section.getCellArray()) {
                    if (name.equals(c.getN())) {
                        return c;
                    }
                }
                return null;
            }
        };
        for (RowType row : section.getRowArray()) {
            coordinates.add(Coordinate.of(row));
        }
    }

    public BoolValue getNoFill() { return cells.bool("NoFill"); }

    public BoolValue getNoLine() { return cells.bool("NoLine"); }

    public BoolValue getNoShow() { return cells.bool("NoShow"); }

    public ItemCollection<Coordinate> getCoordinateCol() {
        return new ItemCollection<>(coordinates);
    }
}
