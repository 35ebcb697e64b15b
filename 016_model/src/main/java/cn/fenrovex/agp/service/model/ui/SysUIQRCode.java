/*
 * Mutable holder for a QR code's stored settings, as held by QRCodeArgument. Every setter stores
 * its argument as given and every getter returns the stored reference, with no validation or
 * conversion.
 */
package cn.fenrovex.agp.service.model.ui;

import java.util.Date;

public class SysUIQRCode {
    private String partUiCfgId;
    private String appId;
    private String inputData;
    /**
     * Dimensions are kept as strings, so any caller needing numbers must parse sideLength and
     * quietZoneSize itself.
     */
    private String sideLength;
    private String quietZoneSize;
    /**
     * Boxed Integer fields such as picSrc, logoshape and locpointstyle stay null until set, so
     * unboxing them while unset throws NullPointerException.
     */
    private Integer picSrc;
    private String logo;
    private Date markDay;
    private String remark;
    private String piccolor;
    private Integer logoshape;
    private Integer locpointstyle;
    /**
     * Leaves every field null; values are filled only through the setters.
     */
    public SysUIQRCode()
    {
    }

    public String getPartUiCfgId() {
        return partUiCfgId;
    }

    public String getAppId() {
        return appId;
    }

    public String getInputData() {
        return inputData;
    }

    public String getSideLength() {
        return sideLength;
    }

    public String getQuietZoneSize() {
        return quietZoneSize;
    }

    public Integer getPicSrc() {
        return picSrc;
    }

    public String getLogo() {
        return logo;
    }

    /**
     * Returns the stored Date object itself, so a caller changing it also changes this record's
     * markDay.
     */
    public Date getMarkDay() {
        return markDay;
    }

    public String getRemark() {
        return remark;
    }

    public String getPiccolor() {
        return piccolor;
    }

    public Integer getLogoshape() {
        return logoshape;
    }

    public Integer getLocpointstyle() {
        return locpointstyle;
    }

    public void setPartUiCfgId(String partUiCfgId) {
        this.partUiCfgId = partUiCfgId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setInputData(String inputData) {
        this.inputData = inputData;
    }

    public void setSideLength(String sideLength) {
        this.sideLength = sideLength;
    }

    public void setQuietZoneSize(String quietZoneSize) {
        this.quietZoneSize = quietZoneSize;
    }

    public void setPicSrc(Integer picSrc) {
        this.picSrc = picSrc;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * Keeps the passed Date reference, so later changes to that object show up here.
     */
    public void setMarkDay(Date markDay) {
        this.markDay = markDay;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setPiccolor(String piccolor) {
        this.piccolor = piccolor;
    }

    public void setLogoshape(Integer logoshape) {
        this.logoshape = logoshape;
    }

    public void setLocpointstyle(Integer locpointstyle) {
        this.locpointstyle = locpointstyle;
    }
}
