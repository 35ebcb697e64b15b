/*
 * Configuration of one map layer: its name and ID, the resource it draws, a scale range, the
 * geometry type, filter expressions for labels, legends, the data source and layer admission,
 * legend settings for other kinds of layer, an image file path and several Integer flags. Fields
 * mix package and private access, and every one has a getter and setter that store the value
 * exactly as given, with no defaults set in the class. Any default behaviour for an unset filter
 * therefore has to be applied by the code that reads this object.
 */
package cn.fenrovex.agp.service.model.map;

import java.util.List;

public class LayerConfig {
    String labelDispIf;//标注显示表达式，用于筛选需要显示文字标注的对象，值为1表示显示标注
    String layerName;//图层名称
    String layerId;//图层ID
    /**
     * The default named here is applied by whatever reads this field; the class itself leaves it
     * null when unset.
     */
    String legendIdIf;//图例Id筛选条件，唯一，适用点线面图层，未配置默认为： bustype=LEGEND_ID

    String resId;//图层对应的资源id
    String scaleFilter;//显示的比例尺范围 ,用于小比例尺不显示
    /**
     * Only 1, 2 and 3 are described; the Integer field accepts any other number or null.
     */
    Integer geoType;//几何类型 1表示点，2表示线，3表示面

    String dataSourceFilter;//数据源筛选表达式，经过筛选后的数据源仅用于该图层，无筛选表达式则表示不对数据源进行筛选，该配置项仅通过图层配置筛选时生效，通过图例Id精确过滤时不生效，筛选表达式用ColumnName 表示属性字段
    String layerFilter;//图层筛选表达式，用于拒绝业务数据进入该图层，无筛选表达式则表示接受全部数据，该配置项仅通过图层配置筛选时生效，通过图例Id精确过滤时不生效，筛选表达式用ColumnName 表示属性字段
    /**
     * Capitalised field name; setLegendConfigs assigns it without this, which works because the
     * parameter name differs in case.
     */
    private List<LegendConfig> LegendConfigs;//非点线面图层配置信息
    String fileUrl;//图片文件路径
    private Integer isBuilding;
    private Integer accesstype;
    /**
     * Capitalised as well, yet getDataCached and setDataCached still follow the usual accessor
     * names.
     */
    Integer DataCached;
    Integer layerType;

    public String getLabelDispIf() {
        return labelDispIf;
    }

    public String getLayerName() {
        return layerName;
    }

    public String getLayerId() {
        return layerId;
    }

    public String getLegendIdIf() {
        return legendIdIf;
    }

    public String getResId() {
        return resId;
    }

    public String getScaleFilter() {
        return scaleFilter;
    }

    public Integer getGeoType() {
        return geoType;
    }

    public String getDataSourceFilter() {
        return dataSourceFilter;
    }

    public String getLayerFilter() {
        return layerFilter;
    }

    public List<LegendConfig> getLegendConfigs() {
        return LegendConfigs;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public Integer getIsBuilding() {
        return isBuilding;
    }

    public Integer getAccesstype() {
        return accesstype;
    }

    public Integer getDataCached() {
        return DataCached;
    }

    public Integer getLayerType() {
        return layerType;
    }

    public void setLabelDispIf(String labelDispIf) {
        this.labelDispIf = labelDispIf;
    }

    public void setLayerName(String layerName) {
        this.layerName = layerName;
    }

    public void setLayerId(String layerId) {
        this.layerId = layerId;
    }

    public void setLegendIdIf(String legendIdIf) {
        this.legendIdIf = legendIdIf;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setScaleFilter(String scaleFilter) {
        this.scaleFilter = scaleFilter;
    }

    public void setGeoType(Integer geoType) {
        this.geoType = geoType;
    }

    public void setDataSourceFilter(String dataSourceFilter) {
        this.dataSourceFilter = dataSourceFilter;
    }

    public void setLayerFilter(String layerFilter) {
        this.layerFilter = layerFilter;
    }

    public void setLegendConfigs(List<LegendConfig> legendConfigs) {
        LegendConfigs = legendConfigs;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setIsBuilding(Integer isBuilding) {
        this.isBuilding = isBuilding;
    }

    public void setAccesstype(Integer accesstype) {
        this.accesstype = accesstype;
    }

    public void setDataCached(Integer dataCached) {
        DataCached = dataCached;
    }

    public void setLayerType(Integer layerType) {
        this.layerType = layerType;
    }
}
