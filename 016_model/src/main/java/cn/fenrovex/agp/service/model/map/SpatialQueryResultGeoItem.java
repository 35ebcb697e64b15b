/*
 * One geometry in a query result: a coordinate array, a wkt string, two level fields (minLevel and
 * minLabelLevel, both 0 until set), a type string, a size and an attribute dictionary. data, wkt,
 * minLevel, minLabelLevel and geoType are public fields as well as having accessors, so code can
 * bypass the setters. dataSize and dictionary are reachable only through their methods.
 */
package cn.fenrovex.agp.service.model.map;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class SpatialQueryResultGeoItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public Double[] data;

    public String wkt;

    public int minLevel = 0 ;

    public int minLabelLevel = 0;

    public String geoType;

    /**
     * dataSize is stored separately; nothing here keeps it equal to data.length.
     */
    private int dataSize;

    private Map<String, Object> dictionary;


    /**
     * The reflection-based toString prints every field, including the whole data array and the
     * dictionary, so large geometries produce long output.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    public SpatialQueryResultGeoItem() {

    }

    public void setData(Double[] data) {
        this.data = data;
    }

    public void setWkt(String wkt) {
        this.wkt = wkt;
    }

    public void setMinLevel(int minLevel) {
        this.minLevel = minLevel;
    }

    public void setMinLabelLevel(int minLabelLevel) {
        this.minLabelLevel = minLabelLevel;
    }

    public void setGeoType(String geoType) {
        this.geoType = geoType;
    }

    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }

    public void setDictionary(Map<String, Object> dictionary) {
        this.dictionary = dictionary;
    }

    public Double[] getData() {
        return data;
    }

    public String getWkt() {
        return wkt;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public int getMinLabelLevel() {
        return minLabelLevel;
    }

    public String getGeoType() {
        return geoType;
    }

    public int getDataSize() {
        return dataSize;
    }

    public Map<String, Object> getDictionary() {
        return dictionary;
    }
}
