/*
 * Mirrors one POI sheet as a row-number map of RowItem objects, its merged regions, and the named
 * ranges (LogicRangeItem) that lie on it, which initLogicRange links in after construction. At
 * render time the template instance finds the same-named sheet in the context's current workbook
 * and makes it current. It then renders every cell outside a named range into that sheet and hands
 * each named range its own rendering. cloneRow and insertRow change the POI sheet and add RowItem
 * entries for the rows they create.
 */
package cn.fenrovex.agp.module.doc.office.render.excel.model;

import cn.fenrovex.agp.module.doc.office.render.ATemplateFileRenderContext;
import cn.fenrovex.agp.module.doc.office.render.excel.ExcelTemplateFileRenderContext;
import cn.fenrovex.agp.module.doc.office.render.excel.util.ExcelUtil;
import cn.fenrovex.agp.platform.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.springframework.util.Assert;

public class SheetItem extends ATemplateItem {
    Sheet owne;
    /**
     * Insertion order follows the sheet's row iterator; rows POI never created have no entry, so
     * getRow returns null for them.
     */
    Map<Integer, RowItem> rows = new LinkedHashMap<>();
    List<CellRangeItem> mergedRegions = new ArrayList<>();
    /**
     * Filled only by initLogicRange; a nested range stays in this list as well as being linked
     * under its parent.
     */
    List<LogicRangeItem> logicRangeItems = new ArrayList<>();//导入标签，表别到单元格的映射

    public String getName() {
        return owne.getSheetName();
    }

    public SheetItem(Sheet sheet) {
        owne = sheet;
        Iterator<Row> rows = sheet.rowIterator();
        while (rows.hasNext()) {
            Row row = rows.next();
            this.rows.put(row.getRowNum(), new RowItem(row));
        }
        List<CellRangeAddress> mergedRegions = sheet.getMergedRegions();
        if (mergedRegions != null) {
            for (CellRangeAddress cr : mergedRegions) {
                this.mergedRegions.add(new CellRangeItem(cr));
            }
        }
    }

    /**
     * For each name on this sheet, a LogicRangeItem is built and compared with those already
     * collected: the first earlier item that contains it becomes its parent, or, failing that, an
     * earlier item it contains becomes its child; the loop stops at the first link. The new item
     * is appended to the list in every case, so linking depends on the order of nameItems.
     */
    public void initLogicRange(Collection<NameItem> nameItems) {
        LogicRangeItem rangeItem = null;
        for (NameItem ni : nameItems) {
            if (ni.isSheetAddress(getName())) {
                rangeItem = new LogicRangeItem(this, ni);
                for (LogicRangeItem item : logicRangeItems) {
                    if (item.containsRange(ni.getCellRange())) {
                        item.addChildItem(rangeItem);
                        break;
                    }
                    if (rangeItem.containsRange(item.cellRange)) {
                        rangeItem.addChildItem(item);
                        break;
                    }
                }
                logicRangeItems.add(rangeItem);
            }
        }
    }

    @Override
    public void render(ATemplateFileRenderContext context) {
        // Order matters: renderOwenr must set the current sheet before renderChilds reads it
        // through context.getCurSheet().
        renderOwenr((ExcelTemplateFileRenderContext) context);
        renderChilds((ExcelTemplateFileRenderContext) context);
    }

    private void renderChilds(ExcelTemplateFileRenderContext context) {
        //渲染表别元素
        LogicRangeItem rowRange = null;
        // Cells outside named ranges are rendered against a one-element array holding the render
        // argument.
        context.setCurRowDatas(new Object[]{context.getArg()});
        SheetItem curSheet = context.getCurSheet();
        // findOne picks a single range per row, so a cell is skipped only when its column lies
        // inside the range picked for its row.
        for (RowItem row : rows.values()) {
            //遇到的单元格是带表别的。其整行范围只能包含在同一个表别中（不可以横跨多个表别）
            rowRange = CollectionUtil.findOne(this.getLogicRangeItems(), r -> r.containsRow(row.getRowNum()));
            for (CellItem cell : row.getCells().values()) {
                if (rowRange != null && rowRange.containsColumn(cell.getColumnIndex())) {
                    continue;
                }
                // Rows and cells are enumerated from the template, but rendering happens on the
                // copy held by the context, located by the same row and column index.
                CellItem ci = curSheet.getRow(row.getRowNum()).getCell(cell.getColumnIndex());
                ci.render(context);
            }
        }
        //渲染各表别区域
        for (LogicRangeItem range : this.getLogicRangeItems()) {
            range.render(context);
        }
    }

    @Override
    protected void renderOwenr(ExcelTemplateFileRenderContext context) {
        WorkbookItem workbook = context.getCurWorkbook();
        // The copy is found by this sheet's name, so names must match between template and copy; a
        // missing sheet fails the assertion.
        SheetItem curSheet = workbook.getSheet(this.getName());
        Assert.notNull(curSheet, "未知sheet:" + this.getName());
        context.setCurSheet(curSheet);
    }


    @Override
    public void endRender(ATemplateFileRenderContext context) {
        for (LogicRangeItem range : this.getLogicRangeItems()) {
            range.endRender(context);
        }
    }

    public RowItem getRow(int row) {
        return rows.get(row);
    }


    /**
     * Copies rows firstIndex..lastIndex of the POI sheet to start at toIndex and wraps each copied
     * row; e.g. 3, 5, 10 yields RowItems for rows 10, 11 and 12. isInsert is passed on to
     * ExcelUtil.copyRows unchanged.
     */
    public List<RowItem> cloneRow(Integer firstIndex, Integer lastIndex, Integer toIndex, boolean isInsert) {
        Assert.isTrue(lastIndex >= firstIndex, "参数错误。");
        ExcelUtil.copyRows(getOwne(), firstIndex, lastIndex, toIndex, isInsert);//复制指定位置的行
        List<RowItem> ris = new ArrayList<>();

        for (int i = 0; i <= (lastIndex - firstIndex); i++) {

            int rowNum = toIndex + i;

            Row row = getOwne().getRow(rowNum);
            RowItem rowItem = new RowItem(row);//为复制出的行构造RowItem
            // putIfAbsent keeps any entry already stored for that row number, while the returned
            // list still holds the RowItem built here.
            this.getRows().putIfAbsent(row.getRowNum(), rowItem);
            ris.add(rowItem);
        }

        return ris;
    }

    public void deleteRow(int rowIndex) {
        Sheet sheet = this.owne;
        if (sheet != null) {
            // Moves rows rowIndex through the last row up by one in the POI sheet; the row map and
            // merged-region list are left as they are.
            sheet.shiftRows(rowIndex, sheet.getLastRowNum(), -1);
        }
    }


    /**
     * Existing rows from rowIndex down are shifted by one only when that row is occupied; the map
     * is then keyed again by each item's new row number.
     */
    public RowItem insertRow(Integer rowIndex) {

        Sheet sheet = this.getOwne();
        Row row = null;
        // Rows are shifted only when the target row exists; otherwise the row is simply created
        // there.
        if (sheet.getRow(rowIndex) != null) {
            int lastRowNo = sheet.getLastRowNum();
            sheet.shiftRows(rowIndex, lastRowNo, 1);
            Map<Integer, RowItem> shifted = new LinkedHashMap<>();
            rows.values().forEach(r -> shifted.put(r.getRowNum(), r));
            // Replacing the map means a reference obtained earlier from getRows no longer sees
            // later changes.
            rows = shifted;
        }
        row = sheet.createRow(rowIndex);
        RowItem ri = new RowItem(row);
        // put overwrites any entry already stored under this row number.
        this.getRows().put(row.getRowNum(), ri);
        return ri;
    }


    public Sheet getOwne() {
        return owne;
    }

    public Map<Integer, RowItem> getRows() {
        return rows;
    }

    public List<CellRangeItem> getMergedRegions() {
        return mergedRegions;
    }

    public List<LogicRangeItem> getLogicRangeItems() {
        return logicRangeItems;
    }

    public void setOwne(Sheet owne) {
        this.owne = owne;
    }

    public void setRows(Map<Integer, RowItem> rows) {
        this.rows = rows;
    }

    public void setMergedRegions(List<CellRangeItem> mergedRegions) {
        this.mergedRegions = mergedRegions;
    }

    public void setLogicRangeItems(List<LogicRangeItem> logicRangeItems) {
        this.logicRangeItems = logicRangeItems;
    }
}
