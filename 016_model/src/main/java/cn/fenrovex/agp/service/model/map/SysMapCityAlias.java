/*
 * Mutable record that pairs an alias name with a city id through three plain setter and getter
 * pairs; all fields start null, nothing is validated, and cityId is not resolved to a city here.
 */
package cn.fenrovex.agp.service.model.map;

public class SysMapCityAlias {

private String cityAliasId;

private String aliasName;

private String cityId;

public String getCityAliasId() {
    return this.cityAliasId;
}

public String getAliasName() {
    return this.aliasName;
}

public String getCityId() {
    return this.cityId;
}


public void setCityAliasId(String _cityAliasId) {
    this.cityAliasId = _cityAliasId;
}

public void setAliasName(String _aliasName) {
    this.aliasName = _aliasName;
}

public void setCityId(String _cityId) {
    this.cityId = _cityId;
}

}
