/*
 * Wraps a sheet row with a snapshot of its cells keyed by column index, built at construction in
 * the row's cell iteration order; render and endRender pass through to each cell in that order.
 * Cells added to the POI row later are not in the map.
 */
package cn.fenrovex.agp.module.doc.office.render.excel.model;

import cn.fenrovex.agp.module.doc.office.render.ATemplateFileRenderContext;
import cn.fenrovex.agp.module.doc.office.render.excel.ExcelTemplateFileRenderContext;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

public class RowItem extends ATemplateItem {
    Row owne;

    Map<Integer, CellItem> cells = new LinkedHashMap();

    public RowItem(Row row) {
        owne = row;
        Iterator<Cell> cells = row.cellIterator();
        while (cells.hasNext()) {
            Cell cell = cells.next();
            this.cells.put(cell.getColumnIndex(), new CellItem(cell));
        }
    }

    public Integer getRowNum() {
        return owne.getRowNum();
    }

    /**
     * Returns null for columns that had no cell when the row was wrapped; LogicRangeItem checks
     * this before reading neighbouring cells.
     */
    public CellItem getCell(int col) {
        return cells.get(col);
    }

    @Override
    protected void renderOwenr(ExcelTemplateFileRenderContext context) {
        for (CellItem cell : cells.values()) {
            cell.render(context);
        }
    }

    @Override
    public void endRender(ATemplateFileRenderContext context) {
        for (CellItem cell : cells.values()) {
            cell.endRender(context);
        }
    }

    public Row getOwne() {
        return owne;
    }

    public Map<Integer, CellItem> getCells() {
        return cells;
    }

    public void setOwne(Row owne) {
        this.owne = owne;
    }

    public void setCells(Map<Integer, CellItem> cells) {
        this.cells = cells;
    }
}
