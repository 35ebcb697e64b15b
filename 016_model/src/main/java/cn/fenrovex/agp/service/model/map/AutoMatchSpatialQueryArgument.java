/*
 * Extends SpatialQueryArgument with the options for an automatic spatial search: free search text,
 * a result limit, a filter geometry given as numbers or as WKT, a KPI expression, a filter mode
 * and sort settings. kpiExp, filterFlag and orderBy start with defaults, so a request that never
 * sets them still carries "0", 0 and "RESLABEL". searchText, resultCount, filterGeo, filterGeoWkt
 * and sortType stay null until set.
 */
package cn.fenrovex.agp.service.model.map;

/**
 * 自动匹配空间检索条件
 */
public class AutoMatchSpatialQueryArgument extends SpatialQueryArgument{
    private String searchText; //搜索的正文内容（FTS搜索文本，默认条件LIKE，其他条件格式示例：aa >50，type ^g，include a，exclude b），
    // GM业务专有（ap名称，国标名称，fiber_mark，physical_index）
    private Integer resultCount;
    /**
     * Filter geometry as a boxed Double array, kept apart from filterGeoWkt; nothing here keeps
     * the two forms in step.
     */
    private Double[] filterGeo;
    private String filterGeoWkt;

    /**
     * KPI检索条件，形如：
     * "d9611(0,20)d9612(20,400)",
     * 或者"d9611(0,20)-or-d9612(20,400)"
     */
    private String kpiExp = "0";

    /**
     *可选值，普通筛选0，KPI筛选1，模式筛选2
     */
    private Integer filterFlag = 0;

    /**
     * 排序方式：0，图层顺序；1，业务模式 距离小到大；2，业务模式 距离大到小
     */
    private Integer sortType;

    /**
     * 排序字段-为空表示按照任意顺序或按照layerkey排序，示例：ap_lat::double desc,ap_lon::double desc
     */

    private String orderBy = "RESLABEL";//示例：RESLABEL,katrintype,reslabel asc

    public String getSearchText() {
        return searchText;
    }

    public Integer getResultCount() {
        return resultCount;
    }

    public Double[] getFilterGeo() {
        return filterGeo;
    }

    /**
     * Overrides the parent accessor, so any call made through a SpatialQueryArgument reference
     * returns this class's own filterGeoWkt field.
     */
    @Override
    public String getFilterGeoWkt(){return filterGeoWkt;}

    public String getKpiExp() {
        return kpiExp;
    }

    public Integer getFilterFlag() {
        return filterFlag;
    }

    public Integer getSortType() {
        return sortType;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public void setResultCount(Integer resultCount) {
        this.resultCount = resultCount;
    }

    public void setFilterGeo(Double[] filterGeo) {
        this.filterGeo = filterGeo;
    }

    @Override
    public void setFilterGeoWkt(String filterGeoWkt) {
        this.filterGeoWkt = filterGeoWkt;
    }

    public void setKpiExp(String kpiExp) {
        this.kpiExp = kpiExp;
    }

    public void setFilterFlag(Integer filterFlag) {
        this.filterFlag = filterFlag;
    }

    public void setSortType(Integer sortType) {
        this.sortType = sortType;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
