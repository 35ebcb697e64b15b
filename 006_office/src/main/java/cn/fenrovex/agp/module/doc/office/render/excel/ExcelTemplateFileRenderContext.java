/*
 * Holds the shared state for one Excel render. It keeps the root control parsed from the template,
 * plus the workbook, sheet, row, cell range, row data and dstype for the block being rendered now.
 * ExcelTemplateFileRender stores the root in onCreate and later reads the current workbook in
 * flush. Values set here last only as long as the render that owns this context.
 */
package cn.fenrovex.agp.module.doc.office.render.excel;

import cn.fenrovex.agp.module.doc.office.render.ATemplateFileRenderContext;
import cn.fenrovex.agp.module.doc.office.render.excel.model.RowItem;
import cn.fenrovex.agp.module.doc.office.render.excel.model.SheetItem;
import cn.fenrovex.agp.module.doc.office.render.excel.model.WorkbookItem;

public class ExcelTemplateFileRenderContext  extends ATemplateFileRenderContext {

    /**
     * Root control built from the template; onRender renders it.
     */
    WorkbookItem workbookItem;
    /**
     * The workbook whose POI object flush cleans, writes and closes.
     */
    WorkbookItem curWorkbook;
    SheetItem curSheet;
    RowItem cruRow;

    int curFirstRow;
    int curLastRow;
    int curFirstCol;
    int curLastCol;

    /**
     * Data for the row being rendered now.
     */
    Object[] curRowDatas;

    int dstype;


    public WorkbookItem getWorkbookItem() {
        return workbookItem;
    }

    public WorkbookItem getCurWorkbook() {
        return curWorkbook;
    }

    public SheetItem getCurSheet() {
        return curSheet;
    }

    public RowItem getCruRow() {
        return cruRow;
    }

    public int getCurFirstRow() {
        return curFirstRow;
    }

    public int getCurLastRow() {
        return curLastRow;
    }

    public int getCurFirstCol() {
        return curFirstCol;
    }

    public int getCurLastCol() {
        return curLastCol;
    }

    public Object[] getCurRowDatas() {
        return curRowDatas;
    }

    public int getDstype() {
        return dstype;
    }

    public void setWorkbookItem(WorkbookItem workbookItem) {
        this.workbookItem = workbookItem;
    }

    public void setCurWorkbook(WorkbookItem curWorkbook) {
        this.curWorkbook = curWorkbook;
    }

    public void setCurSheet(SheetItem curSheet) {
        this.curSheet = curSheet;
    }

    public void setCruRow(RowItem cruRow) {
        this.cruRow = cruRow;
    }

    public void setCurFirstRow(int curFirstRow) {
        this.curFirstRow = curFirstRow;
    }

    public void setCurLastRow(int curLastRow) {
        this.curLastRow = curLastRow;
    }

    public void setCurFirstCol(int curFirstCol) {
        this.curFirstCol = curFirstCol;
    }

    public void setCurLastCol(int curLastCol) {
        this.curLastCol = curLastCol;
    }

    public void setCurRowDatas(Object[] curRowDatas) {
        this.curRowDatas = curRowDatas;
    }

    public void setDstype(int dstype) {
        this.dstype = dstype;
    }


}
