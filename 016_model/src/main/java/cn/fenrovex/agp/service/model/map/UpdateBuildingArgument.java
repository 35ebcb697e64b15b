/*
 * Mutable request holder that groups three lists with layer, map, geo key, point and format
 * fields, each exposed by a plain getter and setter. Setters keep the caller's list objects, so
 * later changes to a list passed in are seen through its getter.
 */
package cn.fenrovex.agp.service.model.map;

import java.util.List;

public class UpdateBuildingArgument {
    /**
     * Nothing here ties the sizes of listKeys, listImges and listIsTops together, and any of them
     * may be null; any matching by index is left to the code that reads them.
     */
    private List<String> listKeys;
    private List<String> listImges;
    private List<Integer> listIsTops;
    private String layerId;
    private String mapId;
    private Integer geoKey;
    /**
     * A flat list of Double values; how many values make up one point is not recorded here.
     */
    private List<Double> listPoints;
    private String format;

    public List<String> getListKeys() {
        return listKeys;
    }

    public List<String> getListImges() {
        return listImges;
    }

    public List<Integer> getListIsTops() {
        return listIsTops;
    }

    public String getLayerId() {
        return layerId;
    }

    public String getMapId() {
        return mapId;
    }

    public Integer getGeoKey() {
        return geoKey;
    }

    public List<Double> getListPoints() {
        return listPoints;
    }

    public String getFormat() {
        return format;
    }

    public void setListKeys(List<String> listKeys) {
        this.listKeys = listKeys;
    }

    public void setListImges(List<String> listImges) {
        this.listImges = listImges;
    }

    public void setListIsTops(List<Integer> listIsTops) {
        this.listIsTops = listIsTops;
    }

    public void setLayerId(String layerId) {
        this.layerId = layerId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public void setGeoKey(Integer geoKey) {
        this.geoKey = geoKey;
    }

    public void setListPoints(List<Double> listPoints) {
        this.listPoints = listPoints;
    }

    public void setFormat(String format) {
        this.format = format;
    }
    
}
