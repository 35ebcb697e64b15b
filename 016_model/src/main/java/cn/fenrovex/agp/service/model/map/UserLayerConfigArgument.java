/*
 * Request holder for a map id, a partUiCfgId and a list of UserLayerConfig entries. The list is
 * kept by reference, so edits to the caller's list after setLayers are seen by getLayers.
 */
package cn.fenrovex.agp.service.model.map;

import java.util.List;

public class UserLayerConfigArgument {
    private String mapId;
    private String partUiCfgId;
    private List<UserLayerConfig> layers;

    public void setMapId(String _mapId) {
        this.mapId = _mapId;
    }

    public void setPartUiCfgId(String _partUiCfgId) {
        this.partUiCfgId = _partUiCfgId;
    }

    public void setLayers(List<UserLayerConfig> _layers) {
        this.layers = _layers;
    }

    public String getMapId() {
        return this.mapId;
    }

    public String getPartUiCfgId() {
        return this.partUiCfgId;
    }

    public List<UserLayerConfig> getLayers() {
        return this.layers;
    }

}
