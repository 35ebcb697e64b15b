/*
 * Wraps a POI workbook as its named ranges plus a map of SheetItem objects in workbook order, each
 * sheet linking the names that fall on it at construction. Rendering leaves the template
 * untouched: renderOwenr copies the workbook into a fresh WorkbookItem placed in the context, and
 * each template sheet then renders into its same-named copy. endRender is passed to every sheet in
 * the same order.
 */
package cn.fenrovex.agp.module.doc.office.render.excel.model;

import cn.fenrovex.agp.module.doc.office.render.ATemplateFileRenderContext;
import cn.fenrovex.agp.module.doc.office.render.excel.ExcelTemplateFileRenderContext;
import cn.fenrovex.agp.module.doc.office.render.excel.ExcelTemplateModelFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class WorkbookItem extends ATemplateItem {
    Workbook workbook;
    Map<String, SheetItem> sheets = new LinkedHashMap<>();
    /**
     * Keyed by name; if two names share one, the later put overwrites the earlier.
     */
    Map<String, NameItem> names = new HashMap<>();


    public WorkbookItem(Workbook workbook) {
        this.workbook = workbook;
        //提取所有名称元素
        List<? extends Name> names = this.workbook.getAllNames();
        if (names != null) {
            for (Name n : names) {
                NameItem ni = new NameItem();
                ni.parse(n);
                this.names.put(ni.getName(), ni);
            }
        }
        //提取所有表，并初始化所有表别
        Iterator<Sheet> sheets = this.workbook.sheetIterator();
        while (sheets.hasNext()) {
            Sheet sheet = sheets.next();
            SheetItem si = new SheetItem(sheet);
            // Every sheet receives all names and initLogicRange keeps only those addressed to it;
            // the names are parsed above so they are complete at this point.
            si.initLogicRange(this.names.values());
            this.sheets.put(si.getName(), si);
        }
    }

    @Override
    public void render(ATemplateFileRenderContext context) {
        renderOwenr((ExcelTemplateFileRenderContext) context);
        renderChilds((ExcelTemplateFileRenderContext) context);
    }

    private void renderChilds(ExcelTemplateFileRenderContext context) {
        // Sheets render in workbook order, because the LinkedHashMap was filled from
        // sheetIterator.
        for (SheetItem si : this.sheets.values()) {
            si.render(context);
        }
    }

    @Override
    protected void renderOwenr(ExcelTemplateFileRenderContext context) {
        //复制本workbook
        Workbook curWorkbook = ExcelTemplateModelFactory.copyWorkbook(this.workbook);
        // The new WorkbookItem parses the copy's names and sheets again, and SheetItem.renderOwenr
        // later looks up its sheet there by name.
        context.setCurWorkbook(new WorkbookItem(curWorkbook));
    }

    @Override
    public void endRender(ATemplateFileRenderContext context) {
        for (SheetItem si : this.sheets.values()) {
            si.endRender(context);
        }
    }

    public SheetItem getSheet(String name) {
        return this.sheets.get(name);
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    public Map<String, SheetItem> getSheets() {
        return sheets;
    }

    public Map<String, NameItem> getNames() {
        return names;
    }


    public void setWorkbook(Workbook workbook) {
        this.workbook = workbook;
    }

    public void setSheets(Map<String, SheetItem> sheets) {
        this.sheets = sheets;
    }

    public void setNames(Map<String, NameItem> names) {
        this.names = names;
    }

}
