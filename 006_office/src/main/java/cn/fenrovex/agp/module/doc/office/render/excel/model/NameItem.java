/*
 * Wraps a workbook defined name whose comment holds the range's binding parameters as
 * comma-separated key:value pairs, e.g. "dsid:orders,gp:DEPT,clean:1" gives data source "orders",
 * group field "DEPT" and the clear flag. Each getter reparses the comment, and all methods but
 * getName need the name set through parse or setOwne first.
 */
package cn.fenrovex.agp.module.doc.office.render.excel.model;

import cn.fenrovex.agp.platform.core.data.CaseMap;

import java.util.Map;

import org.apache.poi.ss.formula.SheetNameFormatter;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.util.CellRangeAddress;

public class NameItem {
    Name owne;

    public String getName() {
        return owne == null ? null : owne.getNameName();
    }

    public void parse(Object obj) {
        owne = (Name) obj;
    }

    public boolean isSheetAddress(String sheet) {
        String formula = owne.getRefersToFormula();
        return formula.startsWith(SheetNameFormatter.format(sheet) + "!");
    }

    public CellRangeAddress getCellRange() {
        return CellRangeAddress.valueOf(owne.getRefersToFormula());
    }

    public String getDataSourceId() {
        Map<String, String> pams = parseCommentPam();
        return pams.get("dsid");
    }

    public String getGp() {
        Map<String, String> pams = parseCommentPam();
        return pams.get("gp");
    }

    /**
     * Only the presence of a clean entry counts, so a bare "clean" with no colon reads as false.
     */
    public boolean needClear() {
        try {
            Map<String, String> pams = parseCommentPam();
            return pams.get("clean") != null;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Entries are trimmed only as a whole, so "dsid: orders" yields " orders"; entries not
     * splitting into exactly two parts, like "a:b:c", are skipped, and no comment gives an empty
     * map.
     */
    private Map<String, String> parseCommentPam() {
        String comment = owne.getComment();
        comment = comment == null ? "" : comment;
        String[] entries = comment.split(",");
        CaseMap map = new CaseMap();
        for (String entry : entries) {
            String[] keyValue = entry.trim().split(":");
            if (keyValue.length == 2) {
                ((Map) map).put(keyValue[0], keyValue[1]);
            }
        }
        return (Map) map;
    }

    public Name getOwne() {
        return owne;
    }

    public void setOwne(Name owne) {
        this.owne = owne;
    }
}
