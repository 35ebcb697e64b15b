/*
 * Holds the common inputs of a spatial query (map id, level, row, column, layer lists, a point
 * array and filter text). Through IParamerValueResolver it also answers named-parameter lookups
 * from its exData map. PageSpatialQueryArgument and RangeSpatialQueryArgument add their own fields
 * on top. Apart from resolveParamerValue, every method is a plain getter or setter.
 */
package cn.fenrovex.agp.service.model.map;

import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;
import cn.fenrovex.agp.platform.utils.RefObject;

import java.util.List;
import java.util.Map;

public  class SpatialQueryArgument  implements IParamerValueResolver {

    private String mapId;
    private Integer level;
    private Integer row;
    private Integer col;
    private List<String> layerIDs;
    private Map<String, Object> exData;

    private Double[] data;
    private List<String> allLayerIDs;
    private String filterGeoWkt;
    private Integer levelCount;
    /**
     * distancesSqlPart starts as "0", format as "json" and filterStr explicitly as null; every
     * other field starts null.
     */
    private String distancesSqlPart = "0";
    private String format = "json";

    private String filterStr = null;

    /**
     * Answers only plain names: if paramerNameRange holds at least one entry, it returns false
     * without any lookup. Otherwise it returns true and stores the exData entry in value only when
     * the key is present, so with exData {"owner": "A"} the name "owner" resolves to "A". A null
     * exData or an unknown name returns false and leaves value untouched. A key mapped to null
     * still counts as present, so the call returns true with a null value.
     */
    public boolean resolveParamerValue(String paramerName, String[] paramerNameRange, RefObject<Object> value) {
        if (!(paramerNameRange == null || paramerNameRange.length < 1))
            return false;
        if(exData == null || !exData.containsKey(paramerName))
            return false;

        value.setArgValue(exData.get(paramerName));
        return true;
}
    public void  setMapId(String  mapId)
    {
        this.mapId=mapId;
    }

    public void  setLevel(Integer level)
    {
        this.level=level;
    }

    public void  setRow(Integer row)
    {
        this.row=row;
    }
    public void  setCol(Integer col)
    {
        this.col=col;
    }
    public void  setLayerIDs(List<String>  layerIDs)
    {
        this.layerIDs=layerIDs;
    }

    public void  setExData(Map<String, Object> exData)
    {
        this.exData=exData;
    }


    public void  setData(Double[] data)
    {
        this.data=data;
    }

    public  void  setAllLayerIDs(List<String> allLayerIDs)
    {
        this.allLayerIDs=allLayerIDs;
    }

    public  void setFilterGeoWkt(String filterGeoWkt)
    {
        this.filterGeoWkt=filterGeoWkt;
    }

    public  void setLevelCount(Integer levelCount)
    {
        this.levelCount=levelCount;
    }


    public void setDistancesSqlPart(String distancesSqlPart) {
        this.distancesSqlPart = distancesSqlPart;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public  void setFilterStr(String filterStr)
    {
        this.filterStr=filterStr;
    }

    public String getMapId() {
        return mapId;
    }

    public Integer getLevel() {
        return level;
    }

    public Integer getRow() {
        return row;
    }

    public Integer getCol() {
        return col;
    }

    public List<String> getLayerIDs() {
        return layerIDs;
    }

    public Map<String, Object> getExData() {
        return exData;
    }

    public Double[] getData() {
        return data;
    }

    public List<String> getAllLayerIDs() {
        return allLayerIDs;
    }

    public String getFilterGeoWkt() {
        return filterGeoWkt;
    }

    public Integer getLevelCount() {
        return levelCount;
    }

    public String getDistancesSqlPart() {
        return distancesSqlPart;
    }

    public String getFormat() {
        return format;
    }

    public String getFilterStr() {
        return filterStr;
    }
}
