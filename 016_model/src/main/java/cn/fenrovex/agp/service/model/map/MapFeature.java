/*
 * Holds one feature record as 24 flat String and Integer fields with plain getters and setters and
 * no checks. A record is built either one setter at a time or in bulk by initFromMap. initFromMap
 * reads fifteen entries from a dictionary keyed by PascalCase names and leaves the other nine
 * fields null. Instances share no state: each initFromMap call makes a new object, and later
 * setter calls simply overwrite what it stored.
 */
package cn.fenrovex.agp.service.model.map;

import cn.fenrovex.agp.platform.utils.Convert;

import java.util.Map;

public class MapFeature {
    private String keyId;
    /**
     * angle, isBlink and lodOrder are boxed Integers that initFromMap never sets, so after bulk
     * loading they read null, and unboxing one into an int throws NullPointerException.
     */
    private Integer angle;
    private  String deleteRange;
    private  String displayLabel;
    private  String geoGroupId;
    private Integer isBlink;
    private Integer kpiExpResult;
    private Integer lodOrder;
    private  String resGroupIDs;
    private  String resLabel;
    private  String resName;
    private  String resStatus;
    private  String resTips;
    private  String resType;
    private  String styleId;
    private  String updateRange;
    /**
     * recUserid, layerId, geoType, oldWkt, newWkt and resId are likewise never read by
     * initFromMap, so they stay null unless a setter fills them.
     */
    private  String recUserid;
    private  String layerId;
    private  String geoType;
    private  String oldWkt;
    private  String newWkt;
    private String resId;
    private String stId;
    private   String endId;

    /**
     * Builds a new feature by reading each known key with dictionary.get and passing the value
     * through Convert, which decides how a missing key, a null or a value of another type becomes
     * the field value. Lookups use the exact names shown, so with an ordinary HashMap an entry
     * stored as "resLabel" would not match "ResLabel". A null dictionary throws
     * NullPointerException at the first get, before any field is set. Because the Map type is raw,
     * keys and values of any type compile.
     */
    public static MapFeature initFromMap(Map dictionary){
        MapFeature mfs=new MapFeature();
        // The order of these calls has no effect: each setter writes a different field and none
        // reads another.
        mfs.setResLabel(Convert.toString(dictionary.get("ResLabel")));
        mfs.setKeyId(Convert.toString(dictionary.get("KeyId")));
        mfs.setResName(Convert.toString(dictionary.get("ResName")));
        mfs.setResType(Convert.toString(dictionary.get("ResType")));
        mfs.setResStatus(Convert.toString(dictionary.get("ResStatus")));

        mfs.setDisplayLabel(Convert.toString(dictionary.get("DisplayLabel")));
        mfs.setResTips(Convert.toString(dictionary.get("ResTips")));
        mfs.setResGroupIDs(Convert.toString(dictionary.get("ResGroupIDs")));
        mfs.setGeoGroupId(Convert.toString(dictionary.get("GeoGroupId")));

        mfs.setStId(Convert.toString(dictionary.get("StId")));
        mfs.setEndId(Convert.toString(dictionary.get("EndId")));

        mfs.setUpdateRange(Convert.toString(dictionary.get("UpdateRange")));
        mfs.setDeleteRange(Convert.toString(dictionary.get("DeleteRange")));

        // KpiExpResult is the only entry converted with Convert.toInteger; every other entry goes
        // through Convert.toString, so a numeric StyleId, for example, is kept as text.
        mfs.setKpiExpResult(Convert.toInteger(dictionary.get("KpiExpResult")));
        mfs.setStyleId(Convert.toString(dictionary.get("StyleId")));

        return mfs;
    }

    public String getKeyId() {
        return keyId;
    }

    public Integer getAngle() {
        return angle;
    }

    public String getDeleteRange() {
        return deleteRange;
    }

    public String getDisplayLabel() {
        return displayLabel;
    }

    public String getGeoGroupId() {
        return geoGroupId;
    }

    public Integer getIsBlink() {
        return isBlink;
    }

    public Integer getKpiExpResult() {
        return kpiExpResult;
    }

    public Integer getLodOrder() {
        return lodOrder;
    }

    public String getResGroupIDs() {
        return resGroupIDs;
    }

    public String getResLabel() {
        return resLabel;
    }

    public String getResName() {
        return resName;
    }

    public String getResStatus() {
        return resStatus;
    }

    public String getResTips() {
        return resTips;
    }

    public String getResType() {
        return resType;
    }

    public String getStyleId() {
        return styleId;
    }

    public String getUpdateRange() {
        return updateRange;
    }

    public String getRecUserid() {
        return recUserid;
    }

    public String getLayerId() {
        return layerId;
    }

    public String getGeoType() {
        return geoType;
    }

    public String getOldWkt() {
        return oldWkt;
    }

    public String getNewWkt() {
        return newWkt;
    }

    public String getResId() {
        return resId;
    }

    public String getStId() {
        return stId;
    }

    public String getEndId() {
        return endId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public void setAngle(Integer angle) {
        this.angle = angle;
    }

    public void setDeleteRange(String deleteRange) {
        this.deleteRange = deleteRange;
    }

    public void setDisplayLabel(String displayLabel) {
        this.displayLabel = displayLabel;
    }

    public void setGeoGroupId(String geoGroupId) {
        this.geoGroupId = geoGroupId;
    }

    public void setIsBlink(Integer isBlink) {
        this.isBlink = isBlink;
    }

    public void setKpiExpResult(Integer kpiExpResult) {
        this.kpiExpResult = kpiExpResult;
    }

    public void setLodOrder(Integer lodOrder) {
        this.lodOrder = lodOrder;
    }

    public void setResGroupIDs(String resGroupIDs) {
        this.resGroupIDs = resGroupIDs;
    }

    public void setResLabel(String resLabel) {
        this.resLabel = resLabel;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public void setResStatus(String resStatus) {
        this.resStatus = resStatus;
    }

    public void setResTips(String resTips) {
        this.resTips = resTips;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public void setUpdateRange(String updateRange) {
        this.updateRange = updateRange;
    }

    public void setRecUserid(String recUserid) {
        this.recUserid = recUserid;
    }

    public void setLayerId(String layerId) {
        this.layerId = layerId;
    }

    public void setGeoType(String geoType) {
        this.geoType = geoType;
    }

    public void setOldWkt(String oldWkt) {
        this.oldWkt = oldWkt;
    }

    public void setNewWkt(String newWkt) {
        this.newWkt = newWkt;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setStId(String stId) {
        this.stId = stId;
    }

    public void setEndId(String endId) {
        this.endId = endId;
    }

}
