/*
 * Stand-in for Aspose.Diagram's com.aspose.diagram.Cells (not served): reads the cells of one ShapeSheet element (a sheet or a section row) of a .vsdx read through Apache POI's Visio (XDGF) schema classes.
 */
package com.aspose.diagram;

import com.microsoft.schemas.office.visio.x2012.main.CellType;
import com.microsoft.schemas.office.visio.x2012.main.RowType;
import com.microsoft.schemas.office.visio.x2012.main.SectionType;
import com.microsoft.schemas.office.visio.x2012.main.SheetType;

import java.util.ArrayList;
import java.util.List;

class Cells {
    private final CellType[] cells;

    Cells(SheetType sheet) {
        this.cells = sheet == null ? new CellType[0] : sheet.getCellArray();
    }

    Cells(RowType row) {
        this.cells = row == null ? new CellType[0] : row.getCellArray();
    }

    CellType cell(String name) {
        for (CellType c : cells) {
            if (name.equals(c.getN())) {
                return c;
            }
        }
        return null;
    }

    DoubleValue dbl(String name) {
        CellType c = cell(name);
        Double value = null;
        if (c != null && c.getV() != null) {
            try {
                value = Double.parseDouble(c.getV());
            } catch (NumberFormatException e) {
                value = null;
            }
        }
        return new DoubleValue(value);
    }

    IntValue integer(String name, int unset) {
        CellType c = cell(name);
        Integer value = null;
        if (c != null && c.getV() != null) {
            try {
                value = (int) Double.parseDouble(c.getV());
            } catch (NumberFormatException e) {
                value = null;
            }
        }
        return new IntValue(value, unset);
    }

    BoolValue bool(String name) {
        CellType c = cell(name);
        return new BoolValue(c == null || c.getV() == null ? null : !"0".equals(c.getV()) && !"FALSE".equalsIgnoreCase(c.getV()));
    }

    StrValue str(String name) {
        CellType c = cell(name);
        return c == null ? new StrValue(null, null) : new StrValue(c.getV(), c.getF());
    }

    static List<RowType> rows(SheetType sheet, String section) {
        List<RowType> rows = new ArrayList<>();
        if (sheet != null) {
            for (SectionType s : sheet.getSectionArray()) {
                if (section.equals(s.getN())) {
                    for (RowType r : s.getRowArray()) {
                        rows.add(r);
                    }
                }
            }
        }
        return rows;
    }

    static List<SectionType> sections(SheetType sheet, String section) {
        List<SectionType> list = new ArrayList<>();
        if (sheet != null) {
            for (SectionType s : sheet.getSectionArray()) {
                if (section.equals(s.getN())) {
                    list.add(s);
                }
            }
        }
        return list;
    }
}
