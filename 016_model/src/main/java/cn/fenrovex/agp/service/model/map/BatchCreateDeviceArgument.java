/*
 * Request for creating devices in bulk on one map, given as an array of resource IDs and an array
 * of instance IDs.
 */
package cn.fenrovex.agp.service.model.map;

public class BatchCreateDeviceArgument {
    /**
     * Fields have package access, so classes in this package can read them without the getters.
     */
    String []supResIds;//支持资源id 数组，例如：ULSBOX 对应 ULS设备表的OBJID
    String []supInsIds;//支持实例id 数组，例如：ULSBOX 对应 ULS设备表的 OBJ_INSTID
    String mapId;

    public void setSupResIds(String[] supResIds) {
        this.supResIds = supResIds;
    }

    public void setSupInsIds(String[] supInsIds) {
        this.supInsIds = supInsIds;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public String[] getSupResIds() {
        return supResIds;
    }

    public String[] getSupInsIds() {
        return supInsIds;
    }

    public String getMapId() {
        return mapId;
    }
}
