/*
 * Mutable record that ties map, user, layer, legend and partUiCfgId strings to two Integer flags,
 * each with a plain setter and getter and no validation.
 */
package cn.fenrovex.agp.service.model.map;

public class UserLayerConfig {
    private String mapId;
    private String userId;
    private String layerId;
    private String legendId;
    /**
     * Held as a plain string; nothing here links it to a configuration object.
     */
    private String partUiCfgId;
    /**
     * isChecked and isShowLabel are Integer, not boolean, so any integer or null is accepted.
     * Readers must handle null, and values other than the ones they test for.
     */
    private Integer isChecked;
    private Integer isShowLabel;

    public void setMapId(String _mapId) {
        this.mapId = _mapId;
    }

    public void setUserId(String _userId) {
        this.userId = _userId;
    }

    public void setLayerId(String _layerId) {
        this.layerId = _layerId;
    }

    public void setLegendId(String _legendId) {
        this.legendId = _legendId;
    }

    public void setPartUiCfgId(String _partUiCfgId) {
        this.partUiCfgId = _partUiCfgId;
    }

    public void setIsChecked(Integer _isChecked) {
        this.isChecked = _isChecked;
    }
    public void setIsShowLabel(Integer _isShowLabel) {
        this.isShowLabel = _isShowLabel;
    }

    public String getMapId() {
        return this.mapId;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getLayerId() {
        return this.layerId;
    }

    public String getLegendId() {
        return this.legendId;
    }

    public String getPartUiCfgId() {
        return this.partUiCfgId;
    }

    public Integer getIsChecked() {
        return this.isChecked;
    }
    public Integer getIsShowLabel() {
        return this.isShowLabel;
    }

}
