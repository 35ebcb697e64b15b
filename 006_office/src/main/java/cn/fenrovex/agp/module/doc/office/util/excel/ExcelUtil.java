/*
 * Fills in the hooks of BaseExcelUtil for spreadsheet export: header styling, default column
 * width, combobox column lookup and writing the finished workbook to a dated folder. Its main job
 * is the two translate2ExcelInfo forms, which parse the JSON column selection held in
 * ToExcelArgument into an ExcelInfo of leaf titles, grouped parent titles, per-column widths and
 * dropdown value lists. The data-source form matches the JSON against the source's columns through
 * getColumns; the argument-only form builds a parent-title tree from pTitle/pTitles entries. Both
 * pass every title through formatDisplayName and take dropdown values from StatusGroup items.
 */
package cn.fenrovex.agp.module.doc.office.util.excel;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.PathFileHelper;
import cn.fenrovex.agp.platform.core.data.DataTypeHelper;
import cn.fenrovex.agp.platform.core.data.IColumnInfo;
import cn.fenrovex.agp.platform.core.data.IColumnInfoOwner;
import cn.fenrovex.agp.platform.core.data.PropertyValueHelper;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.datasource.StatusGroup;
import cn.fenrovex.agp.service.model.datasource.StatusItem;
import cn.fenrovex.agp.service.model.doc.ToExcelArgument;
import cn.fenrovex.agp.service.model.office.ExcelInfo;
import cn.fenrovex.agp.service.model.office.TitleInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Service;

@Service
public class ExcelUtil extends BaseExcelUtil {
    /**
     * Returns the position of the first title whose field equals the given one, or -1; field must
     * not be null.
     */
    @Override
    protected int getComboxIndex(String field, List<TitleInfo> titleInfoList) {
        for (TitleInfo titleInfo : titleInfoList) {
            if (field.equals(titleInfo.getField())) {
                return titleInfoList.indexOf(titleInfo);
            }
        }
        return -1;
    }

    @Override
    protected String createFullFilePath(Workbook workbook) {
        // Files are grouped into a folder per day, for example "20240105" for a file written on
        // that date.
        String subPath = DataTypeHelper.formatDate(new Date(), "yyyyMMdd");
        String fileName = GeneralUtil.UUID().toString() + ".xlsx";
        try {
            String pathFile = PathFileHelper.getApplicationWritablePath(AppContext.getCurrentAppId(), true, new String[]{subPath}) + fileName;
            File file = new File(pathFile);
            try (OutputStream outputStream = new FileOutputStream(file)) {
                workbook.write(outputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any write or path failure is rethrown unchecked, so callers never get a path to a
            // file that was not written.
            throw new RuntimeException(e);
        }
        // The result is relative to the writable root, shaped "appId/yyyyMMdd/uuid.xlsx", not an
        // absolute disk path.
        return String.format("%s/%s/%s", AppContext.getCurrentAppId(), subPath, fileName);
    }

    @Override
    protected CellStyle getTitleStyle(XSSFWorkbook xssfworkbook) {
        // Title cells are centered with a 16-point font in the named face.
        CellStyle cellStyle = xssfworkbook.createCellStyle();
        cellStyle.setAlignment(HorizontalAlignment.CENTER);
        Font font = xssfworkbook.createFont();
        font.setFontHeightInPoints((short) 16);
        font.setFontName("微软雅黑");
        cellStyle.setFont(font);
        return cellStyle;
    }

    @Override
    protected int getDefaultColWidth() {
        return 40;
    }

    @Override
    public ExcelInfo translate2ExcelInfo(ToExcelArgument argument, IColumnInfoOwner dataSource) {
        ExcelInfo excelInfo = new ExcelInfo();
        String twoFieldStr = "";
        // 列宽
        Map<String, Integer> colWidths = new HashMap<>();
        // selectedFields is expected to be a JSON array of arrays; only the first object of each
        // inner array is read.
        JSONArray jsonArray = (JSONArray) JSON.parse(argument.getSelectedFields());
        // 判断是否需要整体标题
        boolean needOneTitle = false;
        Map<String, Integer> oneFieldMap = new LinkedHashMap<>();
        if (jsonArray.size() > 0) {
            StringBuilder twoField = new StringBuilder();
            // 循环加载各行信息
            for (Object o : jsonArray) {
                // Empty inner arrays are skipped so get(0) cannot fail.
                if (((JSONArray) o).size() == 0) {
                    continue;
                }
                JSONObject jsonObject = (JSONObject) ((JSONArray) o).get(0);
                if (jsonObject.get("columns") != null) {
                    // 多层表头的
                    JSONArray jsonObjectFields = (JSONArray) jsonObject.get("columns");
                    String key = Convert.toString(jsonObject.get("title"));
                    if (!StringUtils.isEmpty(key)) {
                        // The group's span counts all its columns, including ones not marked for
                        // export.
                        oneFieldMap.put(key, jsonObjectFields.size());
                    }
                    for (Object field : jsonObjectFields) {
                        JSONObject jsonField = (JSONObject) field;
                        // Only columns whose canExport equals "1" reach the field list and width
                        // map.
                        if (!StringUtils.equals(jsonField.get("canExport"), "1")) {
                            continue;
                        }
                        String currenField = Convert.toString(jsonField.get("field"));
                        twoField.append(currenField).append(",");
                        String width = "";
                        // Width is read from the group object, so every exported column of a group
                        // gets the group's width.
                        if (jsonObject.get("width") != null) {
                            width = Convert.toString(jsonObject.get("width")).replace("rem", "");
                        }
                        // 统计宽度
                        if (!StringUtils.isBlank(width) && !width.contains("%")) {
                            // A "rem" suffix is removed and the number truncated, so "12.5rem"
                            // gives 12; percentage widths such as "50%" are not recorded.
                            colWidths.put(currenField, Convert.toInt(Convert.toDouble(width)));
                        }
                        // Any exported grouped column switches on the parent header row.
                        needOneTitle = true;
                    }
                } else {
                    if (!StringUtils.equals(jsonObject.get("canExport"), "1")) {
                        continue;
                    }
                    String currenField = Convert.toString(jsonObject.get("field"));
                    twoField.append(currenField).append(",");
                    String title = Convert.toString(jsonObject.get("title"));
                    if (title == null) {
                        // A plain column with no title turns the parent row off again, even if an
                        // earlier group turned it on; its field stays in the list.
                        needOneTitle = false;
                        continue;
                    }
                    // Plain columns span one cell; a repeated title keeps its first position and
                    // takes the later count.
                    oneFieldMap.put(title, 1);
                    String width = "";
                    if (jsonObject.get("width") != null) {
                        width = Convert.toString(jsonObject.get("width")).replace("rem", "");
                    }
                    if (!StringUtils.isBlank(width) && !width.contains("%")) {
                        colWidths.put(currenField, Convert.toInt(Convert.toDouble(width)));
                    }
                }
            }
            // Drops the trailing comma. If every row was skipped, twoField is empty and no field
            // list is passed on.
            if (twoField.length() > 0) {
                twoFieldStr = Convert.toString(twoField).substring(0, twoField.length() - 1);
            }
        }
        // An empty field list lets getColumns fall back to the except list or to all columns.
        List<IColumnInfo> visibleFields = this.getColumns(dataSource, twoFieldStr, argument.getExceptFields());

        // 如果是单层表头，则不需要设置大标题
        if (needOneTitle && oneFieldMap.size() != visibleFields.size()) {
            List<TitleInfo> titleInfoList = new ArrayList<>();
            for (String title : oneFieldMap.keySet()) {
                TitleInfo titleInfo = new TitleInfo();
                titleInfo.setName(title);
                titleInfo.setPlace(oneFieldMap.get(title));
                titleInfoList.add(titleInfo);
            }
            excelInfo.setPTitleInfoList(titleInfoList);
        }

        Map<String, String[]> comboxMap = new LinkedHashMap<>();
        List<TitleInfo> titleInfoList = new ArrayList<>();
        for (IColumnInfo columnInfo : visibleFields) {
            // 检查是否是静态下拉
            if (StringUtils.isNotBlank(columnInfo.getRefAid())) {
                // Columns tied to a status group become dropdowns listing the items' status names;
                // empty or missing groups add nothing.
                StatusGroup statusGroup = StatusGroup.getStatusGroup(columnInfo.getRefAid(), true);
                if (statusGroup != null && statusGroup.getItems() != null
                        && statusGroup.getItems().size() != 0) {
                    List<String> values = statusGroup.getItems().stream().map(StatusItem::getStatusname)
                            .collect(Collectors.toList());
                    String[] array = new String[values.size()];
                    comboxMap.put(columnInfo.getColumnName(), values.toArray(array));
                }
            }
            TitleInfo titleInfo = new TitleInfo();
            titleInfo.setPlace(1);
            titleInfo.setName(this.formatDisplayName(columnInfo.getDisplay(), argument.getSelectedFields()));
            titleInfo.setField(columnInfo.getColumnName());
            // Size stays null for columns without a recorded width, leaving the width to the
            // default.
            titleInfo.setSize(colWidths.get(columnInfo.getColumnName()));
            titleInfoList.add(titleInfo);
        }
        excelInfo.setTitleInfoList(titleInfoList);
        excelInfo.setComboxMap(comboxMap);
        excelInfo.setDefaultColWidth(argument.getDefaultColWidth());
        excelInfo.setDataRowHeight(argument.getDataRowHeight());
        return excelInfo;
    }

    @Override
    public ExcelInfo translate2ExcelInfo(ToExcelArgument argument) {
        ExcelInfo excelInfo = new ExcelInfo();

        JSONArray jsonArray = (JSONArray) JSON.parse(argument.getSelectedFields());
        Map<String, String[]> comboxMap = new LinkedHashMap<>();
        // 用来记录第几层标题,0 表示没有标题 或者 只是拼接的字段 1
        int titleLevel = 0;
        if (jsonArray.size() > 0) {
            List<TitleInfo> pTitleInfoList = new ArrayList<>();
            List<TitleInfo> titleInfoList = new ArrayList<>();
            // 循环加载各行信息
            for (int i = 0; i < jsonArray.size(); i++) {
                boolean hasPTitle = false;
                // titleLevel counts parent rows for the current column only, so it is reset for
                // each one.
                titleLevel = 0;
                JSONObject column = (JSONObject) jsonArray.get(i);
                if (column.get("pTitle") != null) {
                    // 单层父名称的
                    hasPTitle = true;
                    TitleInfo titleInfo = new TitleInfo();
                    titleInfo.setName(column.getString("pTitle"));
                    titleInfo.setPlace(1);
                    titleInfo.setIndex(i);
                    // 查询一下，是否已经有该标题
                    boolean alreadyHas = false;
                    // A same-named parent anywhere in the list is widened by one cell instead of
                    // being added again.
                    for (TitleInfo pTitle : pTitleInfoList) {
                        if (pTitle.getName().equals(titleInfo.getName())) {
                            alreadyHas = true;
                            pTitle.setPlace(pTitle.getPlace() + 1);
                            break;
                        }
                    }
                    if (!alreadyHas) {
                        pTitleInfoList.add(titleInfo);
                    }
                    titleLevel++;
                } else if (column.get("pTitles") != null) {
                    // 多层父名称
                    hasPTitle = true;
                    JSONArray pTitles = column.getJSONArray("pTitles");
                    TitleInfo pTileInfo = null;
                    // pTitles is a path from the top header down; each name is looked up only
                    // among the children of the previous level.
                    List<TitleInfo> currentParentTileInfoList = pTitleInfoList;
                    for (int i1 = 0; i1 < pTitles.size(); i1++) {
                        String pTitleString = Convert.toString(pTitles.get(i1));
                        // Columns with paths ["A","B"] and ["A","C"] yield one "A" of place 2 with
                        // children "B" and "C", each of place 1.
                        TitleInfo titleInfo = CollectionUtil.findFirst(currentParentTileInfoList, t -> pTitleString.equals(t.getName()));
                        if (titleInfo == null) {
                            titleInfo = new TitleInfo();
                            titleInfo.setName(pTitleString);
                            titleInfo.setIndex(i);
                            titleInfo.setPlace(1);
                            if (i1 == 0) {
                                pTitleInfoList.add(titleInfo);
                            } else {
                                pTileInfo.addChild(titleInfo);
                            }
                        } else {
                            // An existing node spans one more column; its index stays at the first
                            // column that created it.
                            titleInfo.setPlace(titleInfo.getPlace() + 1);
                        }
                        pTileInfo = titleInfo;
                        currentParentTileInfoList = titleInfo.getChildren();
                    }
                    // The column's depth equals the length of its parent path.
                    titleLevel += pTitles.size();
                }
                // 检查是否是静态下拉
                if (column.get("refAid") != null) {
                    StatusGroup statusGroup = StatusGroup.getStatusGroup(column.getString("refAid"), true);
                    if (statusGroup != null && statusGroup.getItems() != null
                            && statusGroup.getItems().size() != 0) {
                        List<String> values = statusGroup.getItems().stream().map(StatusItem::getStatusname)
                                .collect(Collectors.toList());
                        String[] array = new String[values.size()];
                        // Dropdown lists here are keyed by the JSON field name.
                        comboxMap.put(column.getString("field"), values.toArray(array));
                    }
                }
                TitleInfo titleInfo = new TitleInfo();
                titleInfo.setPlace(1);
                titleInfo.setHasPTitle(hasPTitle);
                titleInfo.setIndex(i);
                titleInfo.setTitleLevel(titleLevel);
                titleInfo.setName(this.formatDisplayName(column.getString("title"), argument.getSelectedFields()));
                titleInfo.setField(column.getString("field"));
                // width is read as an integer, so rem or percent strings are not stripped here; a
                // missing width gives null.
                titleInfo.setSize(column.getInteger("width"));
                titleInfo.setFormat(column.getString("format"));
                titleInfoList.add(titleInfo);
            }
            excelInfo.setPTitleInfoList(pTitleInfoList);
            excelInfo.setTitleInfoList(titleInfoList);
            excelInfo.setComboxMap(comboxMap);
            excelInfo.setDefaultColWidth(argument.getDefaultColWidth());
            excelInfo.setDataRowHeight(argument.getDataRowHeight());
            // The remaining settings are copied only when at least one column was given; otherwise
            // an empty ExcelInfo is returned.
            excelInfo.setParentField(argument.getParentField());
            excelInfo.setKeyField(argument.getKeyField());
        }
        return excelInfo;
    }

    public static void main(String[] args) {
    }

    /**
     * Matching is case-insensitive because both lists and column names are upper-cased before
     * comparing.
     */
    private List<IColumnInfo> getColumns(IColumnInfoOwner dataSource, String selectedFields, String exceptFields) {
        String[] selectedArr = null;
        if (!StringUtils.isEmpty(selectedFields)) {
            selectedArr = selectedFields.toUpperCase().split(",");
        }
        List<String> selectedList = Convert.toListRemoveEmptyElements(selectedArr);
        String[] exceptArr = null;
        if (!StringUtils.isEmpty(exceptFields)) {
            exceptArr = exceptFields.toUpperCase().split(",");
        }
        List<String> exceptList = Convert.toListRemoveEmptyElements(exceptArr);
        List<IColumnInfo> resultCols = new ArrayList<>();
        for (IColumnInfo col : dataSource.getColumns()) {
            // A non-empty selection wins, and the except list is then ignored; with neither, every
            // column is kept.
            if (selectedArr != null) {
                if (selectedList != null && selectedList.contains(col.getColumnName().toUpperCase())) {
                    resultCols.add(col);
                }
            } else if (exceptArr != null) {
                // 如果是排除的，则此处排除
                if (exceptList != null && exceptList.contains(col.getColumnName().toUpperCase())) {
                    continue;
                }
                resultCols.add(col);
            } else {
                resultCols.add(col);
            }
        }
        int count = resultCols.size();
        if (selectedList != null) {
            // Kept columns follow the selection order: selecting "b,a" from columns A, B, C yields
            // B then A; columns not in the list would sort after all listed ones.
            CollectionUtil.orderBy(resultCols, col1 -> {
                int idx = selectedList.indexOf(col1.getColumnName().toUpperCase());
                if (idx > -1) {
                    return idx;
                }
                return count;
            });
        }
        return resultCols;
    }

    /**
     * disName must not be null; the three line-break tag spellings become newlines for multi-line
     * header cells.
     */
    private String formatDisplayName(String disName, String datArg) {
        if (disName.indexOf("</br>") != -1) {
            disName = disName.replace("</br>", String.valueOf('\n'));
        }
        if (disName.indexOf("<br>") != -1) {
            disName = disName.replace("<br>", String.valueOf('\n'));
        }
        if (disName.indexOf("<br/>") != -1) {
            disName = disName.replace("<br/>", String.valueOf('\n'));
        }
        if (disName.indexOf("@@") != -1) {
            // Placeholders look like @@name@@, where the name may hold word characters, '|' and
            // '_'.
            String reg = "@@([\\w|\\_]+)@@";
            Pattern pattern = Pattern.compile(reg);
            Matcher matcher = pattern.matcher(disName);
            while (matcher.find()) {
                RefObject refObject = new RefObject();
                // Values are looked up in the selectedFields JSON text; a name that cannot be
                // resolved leaves its placeholder in place.
                if (PropertyValueHelper.getValue(datArg, matcher.group(1), refObject)) {
                    // quoteReplacement keeps '$' or '\' in the value from being read as group
                    // references.
                    disName = disName.replaceAll("@@" + matcher.group(1) + "@@",
                            Matcher.quoteReplacement(Convert.toString(refObject.getArgValue())));
                }
            }
        }
        return disName;
    }

}
