/*
 * Holds one page of report output together with the header layout needed to render it. Each field
 * is stored by a setter and read back unchanged, with no checks or derived values.
 */
package cn.fenrovex.agp.service.model.report;

import cn.fenrovex.agp.platform.core.data.MobileDictionary;

import java.util.List;

public class ReportModelDbResult {

    private String primaryKey;//主键字段
    private List<MobileDictionary> mainList;//报表分页内容
    /**
     * Each inner list is one header row of cell dictionaries, so a multi-level header appears as
     * several rows.
     */
    private List<List<MobileDictionary>> headerRows;//表头行列表
    private List<MobileDictionary> uiDataColumns;//表头信息
    private int maxColumnCount;//最大列号
    /**
     * pageIndex and pageSize describe the page that mainList holds; nothing here checks that
     * mainList.size() stays within pageSize.
     */
    private int pageIndex;//当前页码
    private int pageSize;//页面大小

    public String getPrimaryKey() {
        return primaryKey;
    }

    public List<MobileDictionary> getMainList() {
        return mainList;
    }

    public List<List<MobileDictionary>> getHeaderRows() {
        return headerRows;
    }

    public List<MobileDictionary> getUiDataColumns() {
        return uiDataColumns;
    }

    public int getMaxColumnCount() {
        return maxColumnCount;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setMainList(List<MobileDictionary> mainList) {
        this.mainList = mainList;
    }

    public void setHeaderRows(List<List<MobileDictionary>> headerRows) {
        this.headerRows = headerRows;
    }

    public void setUiDataColumns(List<MobileDictionary> uiDataColumns) {
        this.uiDataColumns = uiDataColumns;
    }

    public void setMaxColumnCount(int maxColumnCount) {
        this.maxColumnCount = maxColumnCount;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
