/*
 * Holds a map id and a List of MapFeature; the public features field can be used directly as well
 * as through its accessors.
 */
package cn.fenrovex.agp.service.model.map;

import java.util.List;

public class UpdateFeatureNewArgument {
	public List<MapFeature> features;
	private String mapId;
	
public List<MapFeature> getFeatures() {
    return this.features;
}
public String getMapId() {
    return this.mapId;
}
public void setFeatures(List<MapFeature> _features) {
    this.features = _features;
}
public void setMapId(String _mapId) {
    this.mapId = _mapId;
}

}
