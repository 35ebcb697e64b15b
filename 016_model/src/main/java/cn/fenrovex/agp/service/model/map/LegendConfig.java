/*
 * Holds one legend entry of a layer: the map version and layer it belongs to, a filter, separate
 * legend and label scales, an ordering number and the legend IDs kept out of the blinking effect.
 */
package cn.fenrovex.agp.service.model.map;

public class LegendConfig {
    private String lodId;//地图版本记录ID
    private String layerid;//图层ID
    private String filter;//图层过滤条件
    private Integer legendscale;//图例比例尺
    private Integer labelscale;//标注比例尺
    /**
     * Nullable Integer; nothing in this class sorts entries, so any ordering by this number is
     * done by the reader.
     */
    private Integer seqorder;//顺序号
    /**
     * Held as one string, so how several IDs are separated is settled where the value is parsed.
     */
    private String isblinkFilters;//排除在闪烁图层之外的图例ID，即该部分图例，不使用闪烁效果，而是使用基础的动态效果

    public String getLodId() {
        return lodId;
    }

    public String getLayerid() {
        return layerid;
    }

    public String getFilter() {
        return filter;
    }

    public Integer getLegendscale() {
        return legendscale;
    }

    public Integer getLabelscale() {
        return labelscale;
    }

    public Integer getSeqorder() {
        return seqorder;
    }

    public String getIsblinkFilters() {
        return isblinkFilters;
    }

    public void setLodId(String lodId) {
        this.lodId = lodId;
    }

    public void setLayerid(String layerid) {
        this.layerid = layerid;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setLegendscale(Integer legendscale) {
        this.legendscale = legendscale;
    }

    public void setLabelscale(Integer labelscale) {
        this.labelscale = labelscale;
    }

    public void setSeqorder(Integer seqorder) {
        this.seqorder = seqorder;
    }

    public void setIsblinkFilters(String isblinkFilters) {
        this.isblinkFilters = isblinkFilters;
    }
}
