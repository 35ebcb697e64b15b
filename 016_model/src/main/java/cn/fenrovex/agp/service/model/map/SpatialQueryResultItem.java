/*
 * Groups the geometry items returned for one resource and layer: the two ids, a layer name, a
 * total count and a list of SpatialQueryResultGeoItem. It has plain accessors and a reflective
 * toString, and every field starts null.
 */
package cn.fenrovex.agp.service.model.map;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class SpatialQueryResultItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String resId;

    private String layerId;

    private String  layerName;

    /**
     * totalNum is stored independently of result; nothing here keeps it equal to result.size().
     */
    private Integer totalNum;


    private List<SpatialQueryResultGeoItem> result;

    /**
     * The reflective output includes the result list, and with the usual list classes printing
     * that list prints each geometry item through its own reflective toString.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    public SpatialQueryResultItem() {

    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setLayerId(String layerId) {
        this.layerId = layerId;
    }

    public void setLayerName(String layerName) {
        this.layerName = layerName;
    }

    public void setTotalNum(Integer totalNum) {
        this.totalNum = totalNum;
    }

    public void setResult(List<SpatialQueryResultGeoItem> result) {
        this.result = result;
    }

    public String getResId() {
        return resId;
    }

    public String getLayerId() {
        return layerId;
    }

    public String getLayerName() {
        return layerName;
    }

    public Integer getTotalNum() {
        return totalNum;
    }

    public List<SpatialQueryResultGeoItem> getResult() {
        return result;
    }
}
