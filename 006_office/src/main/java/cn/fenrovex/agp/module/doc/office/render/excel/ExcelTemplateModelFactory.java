/*
 * Loads Excel templates into WorkbookItem roots and copies POI workbooks through bytes in memory.
 */
package cn.fenrovex.agp.module.doc.office.render.excel;

import cn.fenrovex.agp.module.doc.office.render.ATemplateFileRenderContext;
import cn.fenrovex.agp.module.doc.office.render.excel.model.WorkbookItem;
import cn.fenrovex.agp.platform.utils.FileUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelTemplateModelFactory {

    public static WorkbookItem parse(ATemplateFileRenderContext context, String file) throws IOException {
        Workbook wb = null;
        // Only an ".xls" name gives an HSSF workbook and sets the context's extension. Any other
        // name, blank included, is read as XSSF and leaves the extension unchanged.
        if (StringUtils.isNotBlank(file) && file.endsWith(".xls")) {
            wb = new HSSFWorkbook(FileUtil.readStreamFromResource(file));
            context.setExtName(".xls");
        } else {
            wb = new XSSFWorkbook(FileUtil.readStreamFromResource(file));
        }
        return new WorkbookItem(wb);
    }

    /**
     * Makes a copy by writing wb to bytes and parsing them again as the same format, so an HSSF
     * book gives an HSSF copy.
     */
    public static Workbook copyWorkbook(Workbook wb) {
        ByteArrayOutputStream fos = null;
        // Write your workbook to ByteArrayOutputStream
        try {
            fos = new ByteArrayOutputStream();
            wb.write(fos);
            // The source workbook is closed here, so callers must go on with the returned copy.
            wb.close();
            fos.close();
            // Convert ByteArrayOutputStream to ByteArrayInputStream
            InputStream fin = new ByteArrayInputStream(fos.toByteArray());
            return wb instanceof HSSFWorkbook ? new HSSFWorkbook(fin) : new XSSFWorkbook(fin);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // Reached only after an exception, so a failed copy returns null.
        return null;
    }


}
