/*
 * Mutable holder for one city record: each private field is set and read through a plain setter
 * and getter, with no validation, defaults or computed values, so every field stays null until its
 * setter runs. Numeric fields use boxed Integer and Float types, so an unset value reads back as
 * null rather than zero, and unboxing it would throw NullPointerException. The class keeps no
 * links to other objects itself; pCityId and cityId are plain strings.
 */
package cn.fenrovex.agp.service.model.map;

public class SysMapCity {
private String cityId;
private String cityName;

private Integer coordSystem;
/**
 * Float keeps only single precision, about seven significant digits, so a value such as 12345678.9
 * reads back as 12345679. The four init values are set independently, and nothing here orders min
 * against max.
 */
private Float initMinx;

private Float initMaxx;

private Float initMiny;

private Float initMaxy;
private String pCityId;
private String remark;
/**
 * The array is kept by reference: setBorderSet stores the caller's array and getBorderSet returns
 * that same array, so a change made through either side shows through the other.
 */
private byte[] borderSet;

private Integer dispOrder;
private Integer cityType;
private Integer borderSetXy;

private String borderSetGeo;

private String centerXy;
private String centerGeo;

private String cityCode;

public String getCityId() {
    return this.cityId;
}

public String getCityName() {
    return this.cityName;
}

public Integer getCoordSystem() {
    return this.coordSystem;
}

public Float getInitMinx() {
    return this.initMinx;
}

public Float getInitMaxx() {
    return this.initMaxx;
}

public Float getInitMiny() {
    return this.initMiny;
}

public Float getInitMaxy() {
    return this.initMaxy;
}

public String getPCityId() {
    return this.pCityId;
}

public String getRemark() {
    return this.remark;
}

public byte[] getBorderSet() {
    return this.borderSet;
}

public Integer getDispOrder() {
    return this.dispOrder;
}

public Integer getCityType() {
    return this.cityType;
}

public Integer getBorderSetXy() {
    return this.borderSetXy;
}

public String getBorderSetGeo() {
    return this.borderSetGeo;
}

public String getCenterXy() {
    return this.centerXy;
}

public String getCenterGeo() {
    return this.centerGeo;
}

public String getCityCode() {
    return this.cityCode;
}


public void setCityId(String _cityId) {
    this.cityId = _cityId;
}

public void setCityName(String _cityName) {
    this.cityName = _cityName;
}

public void setCoordSystem(Integer _coordSystem) {
    this.coordSystem = _coordSystem;
}

public void setInitMinx(Float _initMinx) {
    this.initMinx = _initMinx;
}

public void setInitMaxx(Float _initMaxx) {
    this.initMaxx = _initMaxx;
}

public void setInitMiny(Float _initMiny) {
    this.initMiny = _initMiny;
}

public void setInitMaxy(Float _initMaxy) {
    this.initMaxy = _initMaxy;
}

/**
 * java.beans introspection derives the property name PCityId from these accessors, because the two
 * letters after get/set are both upper case, so it differs from the field name pCityId.
 */
public void setPCityId(String _pCityId) {
    this.pCityId = _pCityId;
}

public void setRemark(String _remark) {
    this.remark = _remark;
}

public void setBorderSet(byte[] _borderSet) {
    this.borderSet = _borderSet;
}

public void setDispOrder(Integer _dispOrder) {
    this.dispOrder = _dispOrder;
}

public void setCityType(Integer _cityType) {
    this.cityType = _cityType;
}

public void setBorderSetXy(Integer _borderSetXy) {
    this.borderSetXy = _borderSetXy;
}

public void setBorderSetGeo(String _borderSetGeo) {
    this.borderSetGeo = _borderSetGeo;
}

public void setCenterXy(String _centerXy) {
    this.centerXy = _centerXy;
}

public void setCenterGeo(String _centerGeo) {
    this.centerGeo = _centerGeo;
}

public void setCityCode(String _cityCode) {
    this.cityCode = _cityCode;
}

}
