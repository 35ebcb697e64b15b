/*
 * Wraps one POI cell and fills it when it holds a bracketed expression. The text inside the
 * brackets is evaluated against the context's current row data, and the result is written back
 * typed by the cell's existing type and data format. Row rendering calls render on each cell, so a
 * cell is changed only while its row is being rendered.
 */
package cn.fenrovex.agp.module.doc.office.render.excel.model;

import cn.fenrovex.agp.module.doc.office.render.ATemplateFileRenderContext;
import cn.fenrovex.agp.module.doc.office.render.excel.ExcelTemplateFileRenderContext;
import cn.fenrovex.agp.module.doc.office.util.html.HtmlAnalyzeUtils;
import cn.fenrovex.agp.platform.express.ExpressHelper;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.RefObject;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;

public class CellItem extends ATemplateItem {
    /**
     * Every read and write goes through this cell, so setOwne redirects any later render.
     */
    Cell owne;

    public CellItem(Cell cell) {
        owne = cell;
    }

    public Integer getColumnIndex() {
        return owne.getColumnIndex();
    }

    /**
     * Only text-like cells of the form "[...@@...]" count as expressions; non-string cells are
     * rejected first because getStringCellValue would throw on them.
     */
    public boolean isExpCell() {
        if (owne.getCellType() != CellType.STRING) {
            return false;
        }
        String str = owne.getStringCellValue().trim();
        return str.startsWith("[") && str.endsWith("]") && str.contains("@@");
    }

    public String getRealExp(String v) {
        String exp = v.trim();
        if (exp.startsWith("[") && exp.endsWith("]"))
            exp = exp.substring(1, exp.length() - 1);
        return exp;
    }

    @Override
    protected void renderOwenr(ExcelTemplateFileRenderContext context) {
        if (!this.isExpCell()) {
            return;
        }
        Object cellvalue = this.getCellValue();
        // The expression check comes before the value is read, so a non-expression cell is left
        // untouched.
        String exp = this.getRealExp(cellvalue.toString());
        boolean calculated;
        RefObject<String> value = new RefObject<String>();
        // Expressions that begin with CASE are evaluated as conditions; all others go through
        // placeholder replacement.
        if (exp.startsWith("CASE")) {
            calculated = ExpressHelper.calculateExpress(exp, value, context.getCurRowDatas());
        } else {
            calculated = ExpressHelper.replace(exp, value, context.getCurRowDatas());
        }
        // A failed evaluation, or a result identical to the expression text, blanks the cell
        // instead of leaving the raw placeholder in the output.
        if (calculated && !StringUtils.equals(exp, value.argValue)) {
            String v = value.argValue;
            // HTML results are written through HtmlAnalyzeUtils instead of as plain text.
            if (HtmlAnalyzeUtils.isHtml(v)) {
                HtmlAnalyzeUtils.setCellHtmnlValue(owne, v);
            } else {
                this.setCellValue(value.argValue);
            }
        } else {
            this.setCellValue((String) null);
        }
    }

    /**
     * FORMULA cells return their formula text, not a computed result; unlisted types fall back to
     * getStringCellValue.
     */
    public Object getCellValue() {
        if (owne.getCellType() == CellType.STRING) {
            return owne.getStringCellValue();
        }
        if (owne.getCellType() == CellType.BOOLEAN) {
            return owne.getBooleanCellValue();
        }
        if (owne.getCellType() == CellType.NUMERIC) {
            return owne.getNumericCellValue();
        }
        if (owne.getCellType() == CellType.FORMULA) {
            return owne.getCellFormula();
        }
        return owne.getStringCellValue();
    }

    /**
     * The branch is chosen by the cell's current type, not by the value's class, so a template
     * cell typed as number or boolean converts whatever it gets; only cells of other types, such
     * as formula cells, pick the setter from the value's class.
     */
    public void setCellValue(Object obj) {
        if (obj == null) {
            owne.setCellValue((String) null);
            return;
        }
        if (owne.getCellType() == CellType.STRING) {
            // Example: a text cell with format "0.00" given "12.5" stores the double 12.5 so the
            // format shows, while the same value in a "General" or "@" cell stays text.
            if (owne.getCellStyle() != null && StringUtils.isNotEmpty(owne.getCellStyle().getDataFormatString())
                    && !"General".equals(owne.getCellStyle().getDataFormatString())
                    && !"@".equals(owne.getCellStyle().getDataFormatString())) {//格式不为空且不是常规格式的，视为特定格式，数字直接转为双精度类型处理，这样显示出来的就是数字格式了
                if (isNumber(obj)) {
                    owne.setCellValue(Convert.todouble(obj));
                } else {
                    if (StringUtils.isBlank(Convert.toString(obj))) {
                        owne.setCellValue((String) null);
                    } else {
                        owne.setCellValue(Convert.toString(obj));
                    }
                }
            } else {
                // Blank strings are written as null so the cell is emptied rather than left
                // holding whitespace.
                if (StringUtils.isBlank(Convert.toString(obj))) {
                    owne.setCellValue((String) null);
                } else {
                    owne.setCellValue(Convert.toString(obj));
                }
            }

            return;
        }
        if (owne.getCellType() == CellType.BOOLEAN) {
            owne.setCellValue(Convert.toBoolean(obj));
            return;
        }
        if (owne.getCellType() == CellType.NUMERIC) {
            owne.setCellValue(Convert.toDouble(obj));
            return;
        }

        if (obj instanceof String) {
            owne.setCellValue((String) obj);
            return;
        }
        if (obj instanceof Date) {
            owne.setCellValue((Date) obj);
            return;
        }
        if (Convert.isBaseNum(obj)) {
            owne.setCellValue(Convert.todouble(obj));
            return;
        }

        owne.setCellValue(Convert.toString(obj));
        return;
    }

    @Override
    public void endRender(ATemplateFileRenderContext context) {
    }

    /**
     * Numeric when Convert.isBaseNum accepts it or its text is an optional minus sign, digits and
     * an optional fraction; "1e5", "+3" and ".5" do not match.
     */
    private boolean isNumber(Object obj) {
        if (obj == null) {
            return false;
        }
        if (Convert.isBaseNum(obj)) {
            return true;
        }
        return obj.toString().matches("^(-?\\d+)(\\.\\d+)?$");
    }

    public Cell getOwne() {
        return owne;
    }

    public void setOwne(Cell owne) {
        this.owne = owne;
    }
}
