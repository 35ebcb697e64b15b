/*
 * Result holder whose status reads "Failed" until setStatus is called; the public layers list can
 * be used directly or through setLayers and getLayers.
 */
package cn.fenrovex.agp.service.model.map;

import java.util.List;

public class UserLayerConfigResult {
    private String status = "Failed";
    public List<UserLayerConfig> layers;

    public void setStatus(String _status) {
        this.status = _status;
    }

    public void setLayers(List<UserLayerConfig> _layers) {
        this.layers = _layers;
    }

    public String getStatus() {
        return this.status;
    }

    public List<UserLayerConfig> getLayers() {
        return this.layers;
    }

}
