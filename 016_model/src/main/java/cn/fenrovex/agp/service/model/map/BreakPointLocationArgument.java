/*
 * Request for locating a break point, made of a map ID, a start port ID and the break distance.
 */
package cn.fenrovex.agp.service.model.map;

public class BreakPointLocationArgument {
    private String mapId;
    private String stPortId;
    /**
     * Distance is held as text, so any parsing to a number happens where it is read.
     */
    private String brkDistance;

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public void setStPortId(String stPortId) {
        this.stPortId = stPortId;
    }

    public void setBrkDistance(String brkDistance) {
        this.brkDistance = brkDistance;
    }

    public String getMapId() {
        return mapId;
    }

    public String getStPortId() {
        return stPortId;
    }

    public String getBrkDistance() {
        return brkDistance;
    }
}
