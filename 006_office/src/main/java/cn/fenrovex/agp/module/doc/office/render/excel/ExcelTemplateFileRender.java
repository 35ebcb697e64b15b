/*
 * Spring component that fills an Excel template and writes it to a stream. render stores the
 * writer on the context, parses the template into a WorkbookItem and renders that root control. It
 * then flushes the workbook, so the steps must run in this order. flush works on the context's
 * current workbook, which is a separate field from the parsed root, so it must be set by the time
 * flush runs.
 */
package cn.fenrovex.agp.module.doc.office.render.excel;

import cn.fenrovex.agp.module.doc.office.render.ATemplateFileRender;
import cn.fenrovex.agp.module.doc.office.render.ATemplateFileRenderContext;
import cn.fenrovex.agp.module.doc.office.render.ITemplateControl;
import cn.fenrovex.agp.module.doc.office.render.excel.model.WorkbookItem;
import cn.fenrovex.agp.platform.core.app.AppException;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.springframework.stereotype.Component;

@Component
public class ExcelTemplateFileRender extends ATemplateFileRender {

    @Override
    public ATemplateFileRenderContext createContext() {
        return new ExcelTemplateFileRenderContext();
    }

    @Override
    public void render(ATemplateFileRenderContext context, OutputStream writer) {
        // flush later writes to this writer, so it has to be set first.
        context.setWriter(writer);
        onCreate(context);
        beforeRender(context);
        onRender(context);
        afterRender(context);
        flush(context);
    }

    protected void flush(ATemplateFileRenderContext context) {
        ExcelTemplateFileRenderContext ctx = (ExcelTemplateFileRenderContext) context;
        try {
            if (ctx.getCurWorkbook().getWorkbook() != null) {
                // Only the first sheet is cleaned of leftover marks; other sheets are written as
                // rendered.
                Sheet sheet = ctx.getCurWorkbook().getWorkbook().getSheetAt(0);
                // 删除首列仍为[...@@...]模板标记的行
                int trLength = sheet.getLastRowNum();
                for (int i = 1; i <=trLength; i++) {
                    Row row = sheet.getRow(i);
                    if (row == null)
                        continue;
                    Cell cell = row.getCell(0);
                    if (cell == null)
                        continue;
                    // Formatting the cell as text lets numeric cells be read without
                    // changing the cell itself.
                    String str = new DataFormatter().formatCellValue(cell).trim();
                    // A first cell such as "[@@x@@]" marks a template row that was never filled,
                    // so that row is dropped.
                    if (str.startsWith("[") && str.endsWith("]") && str.contains("@@")) {
                        sheet.removeRow(row);
                    }
                }

                // Any IOException from writing is wrapped in AppException; the finally block still
                // closes the workbook.
                ctx.getCurWorkbook().getWorkbook().write(context.getWriter());
            }
        } catch (IOException e) {
            throw new AppException(e);
        } finally {
            try {
                if (ctx.getCurWorkbook().getWorkbook() != null)
                    ctx.getCurWorkbook().getWorkbook().close();
            } catch (IOException e) {
                throw new AppException(e);
            }
        }


    }

    private void onCreate(ATemplateFileRenderContext context) {
        WorkbookItem workbook = parseTemplateFile(context, context.getTemplateFile());
        ((ExcelTemplateFileRenderContext) context).setWorkbookItem(workbook);
    }

    /**
     * The root control renders the whole workbook, and endRender then lets it finish.
     */
    private void onRender(ATemplateFileRenderContext context) {
        ITemplateControl rootControl = ((ExcelTemplateFileRenderContext) context).getWorkbookItem();
        rootControl.render(context);
        rootControl.endRender(context);
    }

    private void afterRender(ATemplateFileRenderContext context) {

    }

    private void beforeRender(ATemplateFileRenderContext context) {

    }

    /**
     * A read failure is logged and gives null, which is then stored as the root control.
     */
    private WorkbookItem parseTemplateFile(ATemplateFileRenderContext context, String file) {
        try {
            return ExcelTemplateModelFactory.parse(context, file);
        } catch (IOException e) {
            log.error(e);
            return null;
        }
    }
}
