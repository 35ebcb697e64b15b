/*
 * Extends SpatialQueryArgument with paging, text search, extra filters, a reference point and
 * sorting options, all as plain fields with accessors. Several fields start with defaults rather
 * than null: kpiExp "0", filterFlag 0, orderBy "RESLABEL", distances 0 and isNeedToQueryCount 0.
 * Every other field starts null.
 */
package cn.fenrovex.agp.service.model.map;

//分页空间查询参数
public class PageSpatialQueryArgument extends SpatialQueryArgument {
    private String searchText;
    private Integer eachPageCount;
    private Integer pageIndex;
    private Integer startPageNum;
    /**
     * filterGeo is a Double array here, while RangeSpatialQueryArgument keeps a String field of
     * the same name; the two classes do not share it.
     */
    private Double[] filterGeo;
    /**
     * This private filterGeoWkt hides the one in SpatialQueryArgument, and the setFilterGeoWkt and
     * getFilterGeoWkt below override the parent's pair. Through the accessors, both writes and
     * reads therefore use this field, while the parent's own field stays null.
     */
    private String filterGeoWkt;
    private String filter;
    private String kpiExp = "0";
    /**
     * resIDs is a single String here, not a list as in MapToKmlArgument.
     */
    private String resIDs;
    private Integer filterFlag = 0;
    private String orderBy = "RESLABEL";
    private Double longitude;
    private Double latitude;
    private Integer sortType;
    /**
     * Setting any of the defaulted Integer fields to null replaces the default, and code that
     * later unboxes that field throws NullPointerException.
     */
    private Integer distances = 0;
    private Integer isNeedToQueryCount = 0;

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public void setEachPageCount(Integer eachPageCount) {
        this.eachPageCount = eachPageCount;
    }

    public void setPageIndex(Integer pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setStartPageNum(Integer startPageNum) {
        this.startPageNum = startPageNum;
    }

    public void setFilterGeo(Double[] filterGeo) {
        this.filterGeo = filterGeo;
    }

    public void setFilterGeoWkt(String filterGeoWkt) {
        this.filterGeoWkt = filterGeoWkt;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setKpiExp(String kpiExp) {
        this.kpiExp = kpiExp;
    }

    public void setResIDs(String resIDs) {
        this.resIDs = resIDs;
    }

    public void setFilterFlag(Integer filterFlag) {
        this.filterFlag = filterFlag;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setSortType(Integer sortType) {
        this.sortType = sortType;
    }

    public void setDistances(Integer distances) {
        this.distances = distances;
    }

    public void setIsNeedToQueryCount(Integer isNeedToQueryCount) {
        this.isNeedToQueryCount = isNeedToQueryCount;
    }


    public String getSearchText() {
        return searchText;
    }

    public Integer getEachPageCount() {
        return eachPageCount;
    }

    public Integer getPageIndex() {
        return pageIndex;
    }

    public Integer getStartPageNum() {
        return startPageNum;
    }

    public Double[] getFilterGeo() {
        return filterGeo;
    }

    public String getFilterGeoWkt() {
        return filterGeoWkt;
    }

    public String getFilter() {
        return filter;
    }

    public String getKpiExp() {
        return kpiExp;
    }

    public String getResIDs() {
        return resIDs;
    }

    public Integer getFilterFlag() {
        return filterFlag;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Integer getSortType() {
        return sortType;
    }

    public Integer getDistances() {
        return distances;
    }

    public Integer getIsNeedToQueryCount() {
        return isNeedToQueryCount;
    }
}
