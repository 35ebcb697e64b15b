/*
 * Carries the inputs of one MapToCad request in package-private fields with one-line accessors: a
 * map id, layer ids, a point array, a geometry string, a level, image data, project, sql and
 * instance ids, and a background-image flag. The class only stores these values; nothing validates
 * them or ties geoPoints to geoWkt.
 */
package cn.fenrovex.agp.service.model.map;

import java.util.List;

public  class MapToCadArgument {
    String mapId;

    List<String> layerIDs;

    Double[] geoPoints;

    String geoWkt;

    Integer level;

    String imgeData;

    String projectId;

    String projectName;

    String sqlId;

    String insId;

    boolean isExportBgImg;

    public void setMapId(String mapId){this.mapId=mapId;}
    public void setLayerIDs(List<String> layerIDs){this.layerIDs=layerIDs;}
    public void setGeoPoints(Double[] geoPoints){this.geoPoints=geoPoints;}
    public void setGeoWkt(String geoWkt){this.geoWkt=geoWkt;}
    public void setLevel(Integer level){this.level=level;}
    public void setImgeData(String imgeData){this.imgeData=imgeData;}
    public void setProjectId(String projectId){this.projectId=projectId;}
    public void setProjectName(String projectName){this.projectName=projectName;}
    public void setSqlId(String sqlId){this.sqlId=sqlId;}
    public void setInsId(String insId){this.insId=insId;}
    /**
     * The flag's setter is setExportBgImg and its getter isExportBgImg, so JavaBeans-based binding
     * sees a property named exportBgImg, not isExportBgImg.
     */
    public void setExportBgImg(boolean isExportBgImg){this.isExportBgImg=isExportBgImg;}

    public String getMapId(){return mapId;}
    public List<String> getLayerIDs() {return layerIDs;}
    public Double[] getGeoPoints(){return geoPoints;}
    public String getGeoWkt() {return geoWkt;}
    public Integer getLevel(){return level;}
    public String getImgeData() {return imgeData;}
    public String getProjectId(){return projectId;}
    public String getProjectName() {return projectName;}
    public String getSqlId(){return sqlId;}
    public String getInsId(){return insId;}
    public boolean isExportBgImg() {
        return isExportBgImg;
    }
}
