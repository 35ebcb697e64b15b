/*
 * Update request that holds a list of MapFeature objects plus a map id and several id, coordinate
 * and type strings, all set and read without checks.
 */
package cn.fenrovex.agp.service.model.map;

import java.util.ArrayList;

public class UpdateFeatureArgument {
/**
 * The field is public, so it can be read or replaced directly as well as through getFeatures and
 * setFeatures; both routes use the same field.
 */
public  ArrayList<MapFeature> features;
private String mapId;
/**
 * keyIds, layerIds and resIds are single strings; any list packed into them is not split here.
 */
private String keyIds;

private String layerIds;
private String resIds;
private String xysData;

private String geoType;




public ArrayList<MapFeature> getFeatures() {
    return this.features;
}

public String getMapId() {
    return this.mapId;
}

public String getKeyIds() {
    return this.keyIds;
}

public String getLayerIds() {
    return this.layerIds;
}


public String getResIds() {
    return this.resIds;
}

public String getXysData() {
    return this.xysData;
}

public String getGeoType() {
    return this.geoType;
}


public void setFeatures(ArrayList<MapFeature> _features) {
    this.features = _features;
}

public void setMapId(String _mapId) {
    this.mapId = _mapId;
}

public void setKeyIds(String _keyIds) {
    this.keyIds = _keyIds;
}

public void setLayerIds(String _layerIds) {
    this.layerIds = _layerIds;
}



public void setResIds(String _resIds) {
    this.resIds = _resIds;
}

public void setXysData(String _xysData) {
    this.xysData = _xysData;
}

public void setGeoType(String _geoType) {
    this.geoType = _geoType;
}

}
