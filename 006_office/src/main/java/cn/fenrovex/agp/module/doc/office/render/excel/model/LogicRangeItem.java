/*
 * Renders one named template range against a list of records; the range, data source id, grouping
 * field and clear flag are read from the NameItem once. Rendering puts the range bounds and data
 * source type into the shared Excel context, groups the records, and for each group walks the rows
 * bottom to top, cloning the lowest expression row once per extra record and rendering rows with
 * records. Adjacent equal values in an expanded block are then merged vertically, and child ranges
 * mark nested areas whose dynamic rows the parent skips.
 */
package cn.fenrovex.agp.module.doc.office.render.excel.model;

import cn.fenrovex.agp.module.doc.office.render.ATemplateFileRenderContext;
import cn.fenrovex.agp.module.doc.office.render.excel.ExcelTemplateFileRenderContext;
import cn.fenrovex.agp.platform.core.data.BeanHelper;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.util.CellRangeAddress;

public class LogicRangeItem extends ATemplateItem {
    SheetItem sheetItem;
    NameItem nameItem;
    String dataSourceId;
    String group;
    CellRangeAddress cellRange;
    /**
     * Nested ranges added through addChildItem; created lazily, so null means no children.
     */
    ArrayList<LogicRangeItem> childItems;
    /**
     * True when the name's comment has a clean entry; lets the default group delete the row below
     * each static row.
     */
    boolean needClear;

    public LogicRangeItem(SheetItem sheetItem, NameItem nameItem) {
        this.sheetItem = sheetItem;
        this.nameItem = nameItem;
        this.init();
    }

    /**
     * Copies the name's parameters once, so later edits to the name's comment or formula are not
     * seen here.
     */
    void init() {
        this.cellRange = nameItem.getCellRange();
        this.dataSourceId = nameItem.getDataSourceId();
        this.group = nameItem.getGp();
        this.needClear = nameItem.needClear();
    }

    public boolean containsRow(Integer rowInd) {
        return cellRange.containsRow(rowInd);
    }

    public boolean containsColumn(Integer colInd) {
        return cellRange.containsColumn(colInd);
    }

    String getDataSourceId() {
        return this.dataSourceId;
    }

    @Override
    protected void renderOwenr(ExcelTemplateFileRenderContext context) {
        String dsid = this.getDataSourceId();
        // Unboxing throws NullPointerException here if the data source has no type entry.
        context.setDstype(context.getDataSourceDsType().get(dsid));
        // These bounds go into the context because cleanExpCell and renderGroup take the rows to
        // walk from there, not from cellRange.
        context.setCurFirstRow(cellRange.getFirstRow());
        context.setCurLastRow(cellRange.getLastRow());
        context.setCurFirstCol(cellRange.getFirstColumn());
        context.setCurLastCol(cellRange.getLastColumn());
        List datas = context.getMapDataSources().get(dsid);
        Map<String, List> groupDatas = this.toGroupDatas(datas, group);
        int i = 0;
        for (Map.Entry<String, List> d : groupDatas.entrySet()) {
            // The last flag marks the final group in first-seen order; with groups A, B, C only C
            // renders into the template rows, while A and B are written as clones.
            this.renderGroup(context, d.getValue(), d.getKey(), i == groupDatas.size() - 1);
            i++;
        }
        if (groupDatas.size() == 0) {//没有数据时，清空模板中的表达式
            cleanExpCell(context);
        }
    }

    /**
     * Runs when there are no records at all, so the template's placeholders do not reach the
     * output.
     */
    private void cleanExpCell(ExcelTemplateFileRenderContext context) {
        SheetItem curSheet = context.getCurSheet();
        for (int row = context.getCurLastRow(); row >= context.getCurFirstRow(); row--) {
            RowItem curRow = curSheet.getRow(row);
            for (CellItem cell : curRow.getCells().values()) {
                if (cell.isExpCell()) {
                    String exp = cell.getRealExp(cell.getCellValue().toString());
                    if ("@@PAM_ROWNUMBER@@".equals(exp)) {//序号字段：若下一行同列是公式，则序号填1
                        if (curSheet.getRow(row + 1) != null) {
                            CellItem nextCell = curSheet.getRow(row + 1).getCell(cell.getColumnIndex());
                            if (nextCell != null && nextCell.getOwne().getCellType() == CellType.FORMULA) {
                                cell.setCellValue(1);
                                continue;
                            }
                        }
                    }
                    cell.setCellValue((String) null);
                }
            }
        }
    }

    /**
     * Clone targets lie below the current row, and rows still to visit lie above it.
     * dynamicRowCreated limits expansion to the first expression row met, the lowest one;
     * expression rows above it are rendered once with the first record. A group counts as
     * multi-row when the data source type is non-zero or it has more than one record.
     */
    private void renderGroup(ExcelTemplateFileRenderContext context, List datas, String group, boolean last) {
        SheetItem curSheet = context.getCurSheet();
        Object inputArg = context.getArg();
        int dstype = context.getDstype();
        RowItem curRow = null;
        boolean isDynamicRow = false;
        boolean dynamicRowCreated = false;
        // Offset for clones of non-expanded rows in a non-last group; starts at 2 and grows by one
        // per clone.
        int insertFlag = 2;
        if ("_Default".equals(group)) {
            for (int row = context.getCurLastRow(); row >= context.getCurFirstRow(); row--) {
                curRow = curSheet.getRow(row);
                isDynamicRow = this.isDynamicRow(curRow);
                int rowIndex = curRow.getRowNum();
                //子元素范围内的动态行跳过
                if (isDynamicRow && this.inChildItemRange(rowIndex)) {
                    continue;
                }
                //需要清除、有多行数据且当前不是动态行时，删除下一行
                if (needClear && (dstype != 0 || (datas != null && datas.size() > 1)) && !isDynamicRow && !dynamicRowCreated) {
                    // The current row itself is not rendered in this branch.
                    curSheet.deleteRow(row + 1);
                } else {
                    // Example with three records and expression row 5: clones are requested at
                    // targets 6 and 7 and rendered with records 1 and 2, row 5 gets record 0, and
                    // rows 5 to 7 are merged.
                    if ((dstype != 0 || (datas != null && datas.size() > 1)) && (isDynamicRow && !dynamicRowCreated)) {
                        dynamicRowCreated = true;
                        RowItem cloneRow = null;
                        for (int i = 0; i < datas.size() - 1; i++) {
                            cloneRow = curSheet.cloneRow(rowIndex, rowIndex, rowIndex + i + 1, true).get(0);
                            context.setCurRowDatas(new Object[]{datas.get(i + 1), inputArg});
                            cloneRow.render(context);
                        }
                        mergedRegion(curSheet, row, row + datas.size() - 1);
                    }
                    context.setCurRowDatas((datas != null && datas.size() > 0) ? new Object[]{datas.get(0), inputArg} : new Object[]{inputArg});
                    curRow.render(context);
                }

            }
        } else {
            if (last) {//如果是最后一组
                for (int row = context.getCurLastRow(); row >= context.getCurFirstRow(); row--) {
                    curRow = curSheet.getRow(row);
                    isDynamicRow = this.isDynamicRow(curRow);
                    int rowIndex = curRow.getRowNum();
                    // Same expansion as the default group, but without the clear-row deletion and
                    // without skipping rows inside child ranges.
                    if ((dstype != 0 || (datas != null && datas.size() > 1)) && (isDynamicRow && !dynamicRowCreated)) {
                        dynamicRowCreated = true;
                        RowItem cloneRow = null;
                        for (int i = 0; i < datas.size() - 1; i++) {
                            cloneRow = curSheet.cloneRow(rowIndex, rowIndex, rowIndex + i + 1, true).get(0);
                            context.setCurRowDatas(new Object[]{datas.get(i + 1), inputArg});
                            cloneRow.render(context);
                        }
                        mergedRegion(curSheet, row, row + datas.size() - 1);
                    }
                    context.setCurRowDatas((datas != null && datas.size() > 0) ? new Object[]{datas.get(0), inputArg} : new Object[]{inputArg});
                    curRow.render(context);
                }
            } else {
                for (int row = context.getCurLastRow(); row >= context.getCurFirstRow(); row--) {
                    curRow = curSheet.getRow(row);
                    isDynamicRow = this.isDynamicRow(curRow);
                    int rowIndex = curRow.getRowNum();
                    // Rows not expanded are copied below with a growing offset and the copy is
                    // rendered with the first record, leaving the template row unrendered for the
                    // groups that follow.
                    if ((dstype == 0 && (datas == null || datas.size() <= 1)) || !isDynamicRow || dynamicRowCreated) {
                        RowItem cloneRow = curSheet.cloneRow(rowIndex, rowIndex, rowIndex + insertFlag++, true).get(0);
                        context.setCurRowDatas((datas != null && datas.size() > 0) ? new Object[]{datas.get(0), inputArg} : new Object[]{inputArg});
                        cloneRow.render(context);
                    } else {
                        dynamicRowCreated = true;
                        RowItem cloneRow = null;
                        // Every record, the first included, gets a clone from rowIndex+1 on, so
                        // with three records the merge spans the template row plus three clones,
                        // row to row+3.
                        for (int i = 0; i < datas.size(); i++) {
                            cloneRow = curSheet.cloneRow(rowIndex, rowIndex, rowIndex + i + 1, true).get(0);
                            context.setCurRowDatas(new Object[]{datas.get(i), inputArg});
                            cloneRow.render(context);
                        }
                        mergedRegion(curSheet, row, row + datas.size());
                    }
                }
            }
        }
    }

    /**
     * Each record becomes a map through BeanHelper and is grouped by the string form of the group
     * field, in first-seen order; a null group name or field value files it under "_Default".
     * Example: DEPT values A, B, null, A give A with two records, B with one and _Default with
     * one. A field value that is literally "_Default" joins the ungrouped records.
     */
    private Map<String, List> toGroupDatas(List data, String group) {
        String gp = null;
        Map<String, List> map = new LinkedHashMap<>();
        List list = null;
        Map dmap = null;
        Object rowNumber = null;
        for (Object obj : data) {
            dmap = BeanHelper.entityToMap(obj);
            rowNumber = dmap.get("PAM_ROWNUMBER");//如果序号字段存在
            // A BigDecimal row number is truncated, so 2.7 becomes "2"; a string holding a dot
            // goes through Convert.toInt, and other values stay as they are.
            if (rowNumber != null) {
                if (rowNumber instanceof BigDecimal) {
                    dmap.put("PAM_ROWNUMBER", ((BigDecimal) rowNumber).intValue() + "");//BigDecimal序号转为整数字符串
                } else if (rowNumber instanceof String) {
                    if (((String) rowNumber).indexOf(".") > -1) {
                        dmap.put("PAM_ROWNUMBER", Convert.toInt(rowNumber));
                    }
                }
            }
            gp = group == null ? null : Convert.toString(dmap.get(group));
            gp = gp == null ? "_Default" : gp;
            list = map.computeIfAbsent(gp, k -> new ArrayList());
            list.add(dmap);
        }
        return map;
    }

    /**
     * Scans the start row's columns from its first cell index to getLastCellNum and collects every
     * range before adding any; an exception is printed and swallowed so merging cannot abort
     * rendering.
     */
    private void mergedRegion(SheetItem curSheet, int srow, int erow) {
        List<CellRangeAddress> ranges = new ArrayList<>();
        try {
            RowItem row = curSheet.getRow(srow);
            int scell = row.getOwne().getFirstCellNum();
            int ecell = row.getOwne().getLastCellNum();
            mergedRegion(curSheet, srow, erow, scell, ecell, null, ranges);
            ranges.forEach(r -> curSheet.getOwne().addMergedRegion(r));
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Handles one column per call and recurses rightward. Adjacent rows with equal non-null values
     * form a range; from the second column on, a pair of rows joins only if one range of the
     * column to the left covers both. Example: column A X, X, Y and column B 1, 1, 1 over rows 0
     * to 2 merge A rows 0-1 and B rows 0-1 only. A missing row or cell ends the scan, dropping
     * this column's ranges and all columns to its right.
     */
    private void mergedRegion(SheetItem curSheet, int srow, int erow, int scell, int ecell, List<CellRangeAddress> sranges, List<CellRangeAddress> allranges) {
        if (srow > erow || scell > ecell) {
            return;
        }
        List<CellRangeAddress> ranges = new ArrayList<>();
        RowItem row = null;
        Object v2 = null;
        Object v1 = null;
        CellRangeAddress range = null;
        for (int i = srow; i <= erow; i++) {
            row = curSheet.getRow(i);
            if (row == null) {
                return;
            }
            if (row.getCell(scell) == null) {
                return;
            }
            v2 = row.getCell(scell).getCellValue();
            if (v1 == null || v2 == null || !v1.equals(v2) || (sranges != null && !checkContains(sranges, i - 1, i))) {
                v1 = v2;
                range = null;
                continue;
            }
            // The first match opens a two-row range from the previous row; later matches only
            // extend its last row.
            if (range == null) {
                range = new CellRangeAddress(i - 1, i, scell, scell);
                ranges.add(range);
            } else {
                range.setLastRow(i);
            }

        }
        allranges.addAll(ranges);
        mergedRegion(curSheet, srow, erow, scell + 1, ecell, ranges, allranges);
    }

    private boolean checkContains(List<CellRangeAddress> ranges, int srow, int erow) {
        return CollectionUtil.any(ranges, range -> range.containsRow(srow) && range.containsRow(erow));
    }

    /**
     * Dynamic means at least one cell holds a bracketed expression; only such rows are expanded
     * per record.
     */
    boolean isDynamicRow(RowItem curRow) {
        List<CellItem> cells = new ArrayList(curRow.getCells().values());
        for (CellItem cell : cells) {
            if (cell.isExpCell()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void endRender(ATemplateFileRenderContext context) {
    }

    public void addChildItem(LogicRangeItem item) {
        if (this.childItems == null) {
            this.childItems = new ArrayList<>();
        }
        this.childItems.add(item);
    }

    /**
     * Lets the parent leave dynamic rows of nested ranges to their own item when rendering the
     * default group.
     */
    public boolean inChildItemRange(int rowIndex) {
        if (this.childItems == null || this.childItems.size() == 0) {
            return false;
        } else {
            for (LogicRangeItem childItem : this.childItems) {
                if (childItem.containsRow(rowIndex)) {
                    return true;
                }
            }
            return false;
        }
    }

    public boolean containsRange(CellRangeAddress range) {
        for (int i = range.getFirstRow(); i < range.getLastRow(); i++) {
            if (!this.containsRow(i)) {
                return false;
            }
        }
        return true;
    }
}
