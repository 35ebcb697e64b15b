/*
 * Duplicates blocks of spreadsheet rows for the Excel template render. copyRows copies values,
 * styles and heights cell by cell through copyCell, and then re-adds the merged regions that lie
 * wholly inside the source block at the new position. When inserting, it shifts the sheet first
 * and relocates the source block if the shift moved it.
 */
package cn.fenrovex.agp.module.doc.office.render.excel.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Row helpers of the Excel template render.
 */
public class ExcelUtil {

    /**
     * Copies rows firstIndex..lastIndex (values, formulas, styles, heights and the merged regions
     * lying wholly inside them) to rows starting at toIndex. With isInsert the rows from toIndex
     * down are first shifted down to make room; otherwise the target rows are overwritten.
     */
    public static void copyRows(Sheet sheet, int firstIndex, int lastIndex, int toIndex, boolean isInsert) {
        // Rows 2 to 3 copied to 5 give count 2 and offset 3.
        int count = lastIndex - firstIndex + 1;
        int offset = toIndex - firstIndex;
        List<CellRangeAddress> merged = new ArrayList<>();
        for (CellRangeAddress range : sheet.getMergedRegions()) {
            // Only regions fully inside the source rows are copied. One reaching outside the block
            // is left alone.
            if (range.getFirstRow() >= firstIndex && range.getLastRow() <= lastIndex)
                merged.add(range);
        }
        int srcFirst = firstIndex;
        // Nothing is shifted when toIndex lies past the last row, because there is nothing to
        // move.
        if (isInsert && toIndex <= sheet.getLastRowNum()) {
            sheet.shiftRows(toIndex, sheet.getLastRowNum(), count, true, false);
            // source rows below the insertion point moved with the shift
            if (firstIndex >= toIndex) {
                // Copying rows 5 to 6 to row 2 with insert moves the sources to 7 and 8, so
                // srcFirst becomes 7 and offset becomes -5, and they still land on rows 2 and 3.
                srcFirst += count;
                offset -= count;
            }
        }
        for (int i = 0; i < count; i++) {
            Row src = sheet.getRow(srcFirst + i);
            int target = srcFirst + i + offset;
            Row dest = sheet.getRow(target);
            // An existing target row is dropped and recreated, so cells the source lacks do not
            // survive.
            if (dest != null)
                sheet.removeRow(dest);
            dest = sheet.createRow(target);
            // A missing source row still leaves an empty row created at the target.
            if (src == null)
                continue;
            dest.setHeight(src.getHeight());
            if (src.getRowStyle() != null)
                dest.setRowStyle(src.getRowStyle());
            for (Cell cell : src) {
                copyCell(cell, dest.createCell(cell.getColumnIndex()));
            }
        }
        for (CellRangeAddress range : merged) {
            // Equals toIndex minus firstIndex in both cases. In the moved example it is 2 plus -5,
            // which is -3, so a region on rows 5 to 6 is placed on rows 2 to 3.
            int shift = srcFirst - firstIndex + offset;
            sheet.addMergedRegion(new CellRangeAddress(range.getFirstRow() + shift, range.getLastRow() + shift,
                    range.getFirstColumn(), range.getLastColumn()));
        }
    }

    private static void copyCell(Cell src, Cell dest) {
        // The style object is reused, not cloned, so source and copy share it.
        dest.setCellStyle(src.getCellStyle());
        switch (src.getCellType()) {
            case STRING:
                // The rich string keeps formatting runs inside the text.
                dest.setCellValue(src.getRichStringCellValue());
                break;
            case NUMERIC:
                dest.setCellValue(src.getNumericCellValue());
                break;
            case BOOLEAN:
                dest.setCellValue(src.getBooleanCellValue());
                break;
            case FORMULA:
                // The formula text is copied as is, with no change to its cell references.
                dest.setCellFormula(src.getCellFormula());
                break;
            case ERROR:
                dest.setCellErrorValue(src.getErrorCellValue());
                break;
            default:
                // Blank and any other type leave the target cell blank.
                dest.setBlank();
                break;
        }
    }
}
