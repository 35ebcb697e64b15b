/*
 * Carries a map id and three string lists (layer ids, layer names and resource ids) in
 * package-private fields with plain accessors.
 */
package cn.fenrovex.agp.service.model.map;

import java.util.List;

public  class MapToKmlArgument {
    String mapId;

    List<String> layerIDs;

    /**
     * Nothing keeps layerNames the same length or order as layerIDs; any pairing of the two lists
     * is left to the code that reads them.
     */
    List<String> layerNames;
    List<String> resIDs;

    public void setMapId(String mapId){this.mapId=mapId;}
    public void setLayerIDs(List<String> layerIDs){this.layerIDs=layerIDs;}
    public void setLayerNames(List<String> layerNames){this.layerNames=layerNames;}
    public void setResIDs(List<String>resIDs){this.resIDs=resIDs;}

    public String getMapId(){return mapId;}
    public List<String> getLayerIDs() {return layerIDs;}
    public List<String> getLayerNames(){return layerNames;}
    public List<String>getResIDs(){return resIDs;}

}
