/*
 * Top-level configuration of one map: its ID, a brhNo value, tile settings, layer filter
 * conditions as a string-to-string map, the list of layer configurations, where the map was
 * fetched from and the configuration version ID.
 */
package cn.fenrovex.agp.service.model.map;

import java.util.List;
import java.util.Map;

public class MapConfig {
    private String mapId;//地图ID
    private String brhNo;//机构号
    private TileConfig tileConfig;//瓦片配置
    /**
     * Plain string map; the meaning of its keys is set by whoever fills it, and it is null until
     * set.
     */
    private Map<String,String> layerFilter;//图层过滤条件
    /**
     * Each LayerConfig is stored as given; this class does not compare their layer IDs with the
     * layerFilter keys.
     */
    private List<LayerConfig> layerConfigs;//图层配置列表
    private String fetchFrom;//地图获取来源
    private String partuicfgid;//配置版本ID

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public void setBrhNo(String brhNo) {
        this.brhNo = brhNo;
    }

    public void setTileConfig(TileConfig tileConfig) {
        this.tileConfig = tileConfig;
    }

    public void setLayerFilter(Map<String, String> layerFilter) {
        this.layerFilter = layerFilter;
    }

    public void setLayerConfigs(List<LayerConfig> layerConfigs) {
        this.layerConfigs = layerConfigs;
    }

    public void setFetchFrom(String fetchFrom) {
        this.fetchFrom = fetchFrom;
    }

    public void setPartuicfgid(String partuicfgid) {
        this.partuicfgid = partuicfgid;
    }

    public String getMapId() {
        return mapId;
    }

    public String getBrhNo() {
        return brhNo;
    }

    public TileConfig getTileConfig() {
        return tileConfig;
    }

    public Map<String, String> getLayerFilter() {
        return layerFilter;
    }

    public List<LayerConfig> getLayerConfigs() {
        return layerConfigs;
    }

    public String getFetchFrom() {
        return fetchFrom;
    }

    public String getPartuicfgid() {
        return partuicfgid;
    }
}
