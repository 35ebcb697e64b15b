/*
 * Describes one configured item of a vector graph; the items list nests further items, forming a
 * tree. Type codes are stored as nullable Integers and read through getGeTypeValue and
 * getItemTypeValue, which turn null into 0. isLine classifies the geometry code by comparing it
 * with VectorGeType ordinals. containRes searches the tree depth-first for a resource id.
 */
package cn.fenrovex.agp.service.model.vector;

import java.util.List;

public class VectorDataItem {
    /**
     * Null becomes 0, the ordinal of VectorGeType.TemplatePoint, so an item with no geometry type
     * is treated as a template point.
     */
    public int getGeTypeValue() {
        return geType != null ? geType : 0;
    }

    /**
     * Null becomes 0, the ordinal of VectorDataItemType.RelatedGraph.
     */
    public int getItemTypeValue() {
        return itemType != null ? itemType : 0;
    }

    /**
     * True for GeoLine, ZX, SZX and ZHX, which are codes 2, 4, 5 and 6. These codes follow the
     * declaration order in VectorGeType, so reordering that enum changes the result.
     */
    public boolean isLine() {
        int geTypeValue = getGeTypeValue();
        return geTypeValue == VectorGeType.GeoLine.ordinal() || geTypeValue == VectorGeType.ZX.ordinal() || geTypeValue == VectorGeType.SZX.ordinal() || geTypeValue == VectorGeType.ZHX.ordinal();
    }

    /**
     * 是否包含某个资源
     */
    public final boolean containRes(String resId) {
        // An item without a resource id does not match itself; comparison ignores case.
        if (itemResId != null && itemResId.equalsIgnoreCase(resId)) {
            return true;
        }
        // Children are searched depth-first in list order, stopping at the first match. A null
        // resId never matches, because equalsIgnoreCase returns false for null, so the whole
        // search returns false.
        if (items != null) {
            for (VectorDataItem item : items) {
                if (item.containRes(resId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private String itemId;
    private Integer itemType; // VectorDataItemType
    private Integer geType; // VectorGeType
    private String geColor;
    private Integer labelLoc;
    private Float fontSize;
    private Float maxFontSize;
    private Boolean resizable;
    private String itemResId;
    private String dsId;
    private String tplExpress;
    private String dockerActinsid; // 本身是docker的元素指定要贴附的元件实例
    /**
     * Child items; null for a leaf, which containRes treats the same as an empty list.
     */
    private List<VectorDataItem> items;
    /**
     * Public as well as reachable through its accessors. Being a primitive, it defaults to false.
     */
    public boolean forbidLoadData;

    public String getItemId() {
        return itemId;
    }

    public Integer getItemType() {
        return itemType;
    }

    public Integer getGeType() {
        return geType;
    }

    public String getGeColor() {
        return geColor;
    }

    public Integer getLabelLoc() {
        return labelLoc;
    }

    public Float getFontSize() {
        return fontSize;
    }

    public Float getMaxFontSize() {
        return maxFontSize;
    }

    public Boolean getResizable() {
        return resizable;
    }

    public String getItemResId() {
        return itemResId;
    }

    public String getDsId() {
        return dsId;
    }

    public String getTplExpress() {
        return tplExpress;
    }

    public String getDockerActinsid() {
        return dockerActinsid;
    }

    public List<VectorDataItem> getItems() {
        return items;
    }

    public boolean isForbidLoadData() {
        return forbidLoadData;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemType(Integer itemType) {
        this.itemType = itemType;
    }

    public void setGeType(Integer geType) {
        this.geType = geType;
    }

    public void setGeColor(String geColor) {
        this.geColor = geColor;
    }

    public void setLabelLoc(Integer labelLoc) {
        this.labelLoc = labelLoc;
    }

    public void setFontSize(Float fontSize) {
        this.fontSize = fontSize;
    }

    public void setMaxFontSize(Float maxFontSize) {
        this.maxFontSize = maxFontSize;
    }

    public void setResizable(Boolean resizable) {
        this.resizable = resizable;
    }

    public void setItemResId(String itemResId) {
        this.itemResId = itemResId;
    }

    public void setDsId(String dsId) {
        this.dsId = dsId;
    }

    public void setTplExpress(String tplExpress) {
        this.tplExpress = tplExpress;
    }

    public void setDockerActinsid(String dockerActinsid) {
        this.dockerActinsid = dockerActinsid;
    }

    public void setItems(List<VectorDataItem> items) {
        this.items = items;
    }

    public void setForbidLoadData(boolean forbidLoadData) {
        this.forbidLoadData = forbidLoadData;
    }
}
