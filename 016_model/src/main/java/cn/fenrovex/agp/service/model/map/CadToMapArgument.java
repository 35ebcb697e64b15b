/*
 * Request to place CAD shapes on a map: an array of shape WKT strings together with the target
 * layer, resource and map IDs.
 */
package cn.fenrovex.agp.service.model.map;

public class CadToMapArgument {
    /**
     * C-style array declaration, so the type is String[]; all four fields have package access.
     */
    String shapeDatas[];//多个shape的wkt字符串
    String layerId;//图层
    String resId;//资源
    String mapId;//地图id

    public void setShapeDatas(String[] shapeDatas) {
        this.shapeDatas = shapeDatas;
    }

    public void setLayerId(String layerId) {
        this.layerId = layerId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public String[] getShapeDatas() {
        return shapeDatas;
    }

    public String getLayerId() {
        return layerId;
    }

    public String getResId() {
        return resId;
    }

    public String getMapId() {
        return mapId;
    }
}
