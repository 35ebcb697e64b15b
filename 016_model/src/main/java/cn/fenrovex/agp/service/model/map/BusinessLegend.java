/*
 * Holds one business legend record: record and resource IDs, display and label levels, layer name
 * and order, resource name, geometry kind, mark font and legend text, a brhno value and the map
 * version ID. All fields are plain storage with matching getters and setters, and nothing checks
 * one field against another. The Integer fields start as null, so a reader must tell an unset
 * level or flag apart from a real 0.
 */
package cn.fenrovex.agp.service.model.map;

public class BusinessLegend {
    private String recid;
    private String resid;
    private Integer display;//显示级别
    private Integer displaytier;//显示层级
    /**
     * Labelling flag kept as an Integer; it can hold null or any number, since nothing in this
     * class limits it.
     */
    private Integer islabel;//是否标注
    private String layername;//图层名称
    private Integer layerorder;//图层顺序
    private String resname;//资源名称
    /**
     * Only Point and Line are named, as custom point and custom line legends; the setter accepts
     * any string, including null or other geometry names.
     */
    private String geotype;//------为 Point 表示自定义点图例;----- 为 Line 表示保存自定义线图例,
    private String markfont;
    private String marklegend;
    private String brhno;
    private Integer labeltier;//标注层级显示字段
    private String lodid;//地图版本ID

    public void setRecid(String recid) {
        this.recid = recid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public void setDisplay(Integer display) {
        this.display = display;
    }

    public void setDisplaytier(Integer displaytier) {
        this.displaytier = displaytier;
    }

    public void setIslabel(Integer islabel) {
        this.islabel = islabel;
    }

    public void setLayername(String layername) {
        this.layername = layername;
    }

    public void setLayerorder(Integer layerorder) {
        this.layerorder = layerorder;
    }

    public void setResname(String resname) {
        this.resname = resname;
    }

    public void setGeotype(String geotype) {
        this.geotype = geotype;
    }

    public void setMarkfont(String markfont) {
        this.markfont = markfont;
    }

    public void setMarklegend(String marklegend) {
        this.marklegend = marklegend;
    }

    public void setBrhno(String brhno) {
        this.brhno = brhno;
    }

    public void setLabeltier(Integer labeltier) {
        this.labeltier = labeltier;
    }

    public void setLodid(String lodid) {
        this.lodid = lodid;
    }

    public String getRecid() {
        return recid;
    }

    public String getResid() {
        return resid;
    }

    public Integer getDisplay() {
        return display;
    }

    public Integer getDisplaytier() {
        return displaytier;
    }

    public Integer getIslabel() {
        return islabel;
    }

    public String getLayername() {
        return layername;
    }

    public Integer getLayerorder() {
        return layerorder;
    }

    public String getResname() {
        return resname;
    }

    public String getGeotype() {
        return geotype;
    }

    public String getMarkfont() {
        return markfont;
    }

    public String getMarklegend() {
        return marklegend;
    }

    public String getBrhno() {
        return brhno;
    }

    public Integer getLabeltier() {
        return labeltier;
    }

    public String getLodid() {
        return lodid;
    }
}
