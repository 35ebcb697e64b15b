/*
 * A plain mutable holder for one remark placed on an image: its text and location, two integer
 * type codes, the marked area as a single point string, and the border, background and font
 * styling used to show it. It has only default construction and one getter and setter per field,
 * with no checks, so every field starts null and keeps whatever the caller stores.
 */
package cn.fenrovex.agp.service.model.doc;

public class SysImageRemarks {
    private String remarkId;
    private String imageId;
    private String fontStyle;//字体
    private String appId;
    private String remarkText;
    private String remarkLoc;
    /**
     * areaType and remarkType are boxed Integers and stay null when unset, so callers that compare
     * them as int must test for null first.
     */
    private Integer areaType;
    private Integer remarkType;
    private String borderColor;//边框颜色
    private  Integer borderWidth;//边框宽度
    private String boxBkColor;//背景颜色
    /**
     * The points are kept as one string; this class neither parses nor checks their format.
     */
    private String areaPoints;//区域图形点

    public String getRemarkId() {
        return remarkId;
    }

    public String getImageId() {
        return imageId;
    }

    public String getFontStyle() {
        return fontStyle;
    }

    public String getAppId() {
        return appId;
    }

    public String getRemarkText() {
        return remarkText;
    }

    public String getRemarkLoc() {
        return remarkLoc;
    }

    public Integer getAreaType() {
        return areaType;
    }

    public Integer getRemarkType() {
        return remarkType;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public Integer getBorderWidth() {
        return borderWidth;
    }

    public String getBoxBkColor() {
        return boxBkColor;
    }

    public String getAreaPoints() {
        return areaPoints;
    }

    public void setRemarkId(String remarkId) {
        this.remarkId = remarkId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setFontStyle(String fontStyle) {
        this.fontStyle = fontStyle;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setRemarkText(String remarkText) {
        this.remarkText = remarkText;
    }

    public void setRemarkLoc(String remarkLoc) {
        this.remarkLoc = remarkLoc;
    }

    public void setAreaType(Integer areaType) {
        this.areaType = areaType;
    }

    public void setRemarkType(Integer remarkType) {
        this.remarkType = remarkType;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public void setBorderWidth(Integer borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setBoxBkColor(String boxBkColor) {
        this.boxBkColor = boxBkColor;
    }

    public void setAreaPoints(String areaPoints) {
        this.areaPoints = areaPoints;
    }
}
