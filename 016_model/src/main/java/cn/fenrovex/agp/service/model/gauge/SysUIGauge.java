/*
 * Holds one gauge definition: its config id, a numeric gauge type, a background shape type, a
 * date, an app id, a remark, its list of scales and a string map of data-source filters.
 * GaugeRequest carries one of these. Each SysUIGaugeScale can point back to one through its owner
 * reference, and setScales does not set that reference.
 */
package cn.fenrovex.agp.service.model.gauge;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 仪表实体基础信息
 */
public class SysUIGauge {

    private String partuicfgid;
    /**
     * gaugetype is an Integer rather than an int, so an unset type reads as null; compare it with
     * equals, not ==.
     */
    private Integer gaugetype;
    private String bkShapetype;
    private Date markday;
    private String appid;
    private String remark;
    /**
     * The setter stores the given list itself, so later changes the caller makes to that list show
     * through getScales.
     */
    private List<SysUIGaugeScale> scales;
    private Map<String, String> dsFilterMap;

    public String getPartuicfgid() {
        return partuicfgid;
    }

    public Integer getGaugetype() {
        return gaugetype;
    }

    public String getBkShapetype() {
        return bkShapetype;
    }

    public Date getMarkday() {
        return markday;
    }

    public String getAppid() {
        return appid;
    }

    public String getRemark() {
        return remark;
    }

    public List<SysUIGaugeScale> getScales() {
        return scales;
    }

    public Map<String, String> getDsFilterMap() {
        return dsFilterMap;
    }

    public void setPartuicfgid(String partuicfgid) {
        this.partuicfgid = partuicfgid;
    }

    public void setGaugetype(Integer gaugetype) {
        this.gaugetype = gaugetype;
    }

    public void setBkShapetype(String bkShapetype) {
        this.bkShapetype = bkShapetype;
    }

    public void setMarkday(Date markday) {
        this.markday = markday;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setScales(List<SysUIGaugeScale> scales) {
        this.scales = scales;
    }

    public void setDsFilterMap(Map<String, String> dsFilterMap) {
        this.dsFilterMap = dsFilterMap;
    }
}
