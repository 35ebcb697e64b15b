/*
 * Holds one cell range address as a template node; it adds no rendering, so render and endRender
 * do nothing for it.
 */
package cn.fenrovex.agp.module.doc.office.render.excel.model;

import org.apache.poi.ss.util.CellRangeAddress;

public class CellRangeItem extends ATemplateItem {
    CellRangeAddress owne;

    public CellRangeItem(CellRangeAddress cellRange) {
        owne = cellRange;
    }

    public CellRangeAddress getOwne() {
        return owne;
    }

    public void setOwne(CellRangeAddress owne) {
        this.owne = owne;
    }
}
