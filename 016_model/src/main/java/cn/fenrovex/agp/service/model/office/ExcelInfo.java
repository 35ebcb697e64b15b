/*
 * Holds the settings for building a spreadsheet workbook: its title, sheet name, column headings,
 * default column width, data row height and per-column dropdown choices. It has no logic of its
 * own. Each setter stores its argument and each getter returns the stored value, so any field that
 * was never set reads as null.
 */
package cn.fenrovex.agp.service.model.office;

import java.util.List;
import java.util.Map;

public class ExcelInfo{

    private String workbookTitle;

    /**
     * Column headings as TitleInfo entries; a heading with children reports, through getPlace, the
     * sum of its leaves' places.
     */
    private List<TitleInfo> titleInfoList;
    
    /**
     * A second heading list kept apart from titleInfoList; for entries flagged hasPTitle,
     * TitleInfo.getTitleLevel defaults to 1.
     */
    private List<TitleInfo> pTitleInfoList;

    private Integer defaultColWidth;

    private Integer dataRowHeight;
    
    /**
     * Maps a key to the array of choices for it; the setter keeps the given map and the getter
     * returns that same map, so callers share it.
     */
    private Map<String,String[]> comboxMap;

    private String sheetName;
    
    /**
     * Stored as given; nothing here checks it, or keyField, against any TitleInfo field.
     */
    private String parentField;
    
    private String keyField;

    public void setWorkbookTitle(String workbookTitle) {
        this.workbookTitle = workbookTitle;
    }

    public void setTitleInfoList(List<TitleInfo> titleInfoList) {
        this.titleInfoList = titleInfoList;
    }

    public void setPTitleInfoList(List<TitleInfo> pTitleInfoList) {
        this.pTitleInfoList = pTitleInfoList;
    }

    public void setDefaultColWidth(Integer defaultColWidth) {
        this.defaultColWidth = defaultColWidth;
    }

    public void setDataRowHeight(Integer dataRowHeight) {
        this.dataRowHeight = dataRowHeight;
    }

    public void setComboxMap(Map<String, String[]> comboxMap) {
        this.comboxMap = comboxMap;
    }

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    public void setParentField(String parentField) {
        this.parentField = parentField;
    }

    public void setKeyField(String keyField) {
        this.keyField = keyField;
    }

    public String getWorkbookTitle() {
        return workbookTitle;
    }

    public List<TitleInfo> getTitleInfoList() {
        return titleInfoList;
    }

    public List<TitleInfo> getPTitleInfoList() {
        return pTitleInfoList;
    }

    public Integer getDefaultColWidth() {
        return defaultColWidth;
    }

    public Integer getDataRowHeight() {
        return dataRowHeight;
    }

    public Map<String, String[]> getComboxMap() {
        return comboxMap;
    }

    public String getSheetName() {
        return sheetName;
    }

    public String getParentField() {
        return parentField;
    }

    public String getKeyField() {
        return keyField;
    }

}
