/*
 * Mutable record for one user preference entry, with fields for a view, a part item, ten free-form
 * initial-value slots, configuration name and data, and an app id. Each new instance gets an
 * identifier from GeneralUtil.UUID() as it is constructed, and setPreferenceId can replace it.
 * There is no logic beyond getters and setters. Unlike the neighbouring records, the class does
 * not implement Serializable.
 */
package cn.fenrovex.agp.service.model.sys;

import cn.fenrovex.agp.platform.utils.GeneralUtil;

import javax.persistence.Id;

/**
 * 用户偏好设置修改对象SysPreferences
 */
public class SysPreferences {
	
	/**
	 * The default id is generated on every construction, including instances later filled from
	 * stored data, so code that needs an existing record's id must set it explicitly.
	 */
	@Id
	private String preferenceId=GeneralUtil.UUID();
	
	private String uiViewId;
	
	private String partinsId;
	
	private String userId;
	
	private String cfgId;
	
	private String partItemId;
	
	private String pItemId;
	
	private String partItemName;
	
	private String itemIcon;
	
	/**
	 * Ten parallel string slots, initvalue00 to initvalue09, each with its own accessor pair;
	 * nothing here ties a slot to a particular meaning.
	 */
	private String initvalue00;
	
	private String initvalue01;
	
	private String initvalue02;
	
	private String initvalue03;
	
	private String initvalue04;
	
	private String initvalue05;
	
	private String initvalue06;
	
	private String initvalue07;
	
	private String initvalue08;
	
	private String initvalue09;
	
	private String appId;
	
	private String remark;
	
	private String cfgName;
	
	/**
	 * Held as a single unparsed string; any structure it carries is read elsewhere.
	 */
	private String cfgData;

	public String getPreferenceId() {
		return preferenceId;
	}

	public String getUiViewId() {
		return uiViewId;
	}

	public String getPartinsId() {
		return partinsId;
	}

	public String getUserId() {
		return userId;
	}

	public String getCfgId() {
		return cfgId;
	}

	public String getPartItemId() {
		return partItemId;
	}

	/**
	 * With two leading uppercase letters after "get", JavaBeans introspection exposes this as
	 * property "PItemId" rather than the field name pItemId.
	 */
	public String getPItemId() {
		return pItemId;
	}

	public String getPartItemName() {
		return partItemName;
	}

	public String getItemIcon() {
		return itemIcon;
	}

	public String getInitvalue00() {
		return initvalue00;
	}

	public String getInitvalue01() {
		return initvalue01;
	}

	public String getInitvalue02() {
		return initvalue02;
	}

	public String getInitvalue03() {
		return initvalue03;
	}

	public String getInitvalue04() {
		return initvalue04;
	}

	public String getInitvalue05() {
		return initvalue05;
	}

	public String getInitvalue06() {
		return initvalue06;
	}

	public String getInitvalue07() {
		return initvalue07;
	}

	public String getInitvalue08() {
		return initvalue08;
	}

	public String getInitvalue09() {
		return initvalue09;
	}

	public String getAppId() {
		return appId;
	}

	public String getRemark() {
		return remark;
	}

	public String getCfgName() {
		return cfgName;
	}

	public String getCfgData() {
		return cfgData;
	}

	public void setPreferenceId(String preferenceId) {
		this.preferenceId = preferenceId;
	}

	public void setUiViewId(String uiViewId) {
		this.uiViewId = uiViewId;
	}

	public void setPartinsId(String partinsId) {
		this.partinsId = partinsId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setCfgId(String cfgId) {
		this.cfgId = cfgId;
	}

	public void setPartItemId(String partItemId) {
		this.partItemId = partItemId;
	}

	/**
	 * The setter follows the same naming, so property-based binding must use "PItemId" to reach
	 * this field.
	 */
	public void setPItemId(String pItemId) {
		this.pItemId = pItemId;
	}

	public void setPartItemName(String partItemName) {
		this.partItemName = partItemName;
	}

	public void setItemIcon(String itemIcon) {
		this.itemIcon = itemIcon;
	}

	public void setInitvalue00(String initvalue00) {
		this.initvalue00 = initvalue00;
	}

	public void setInitvalue01(String initvalue01) {
		this.initvalue01 = initvalue01;
	}

	public void setInitvalue02(String initvalue02) {
		this.initvalue02 = initvalue02;
	}

	public void setInitvalue03(String initvalue03) {
		this.initvalue03 = initvalue03;
	}

	public void setInitvalue04(String initvalue04) {
		this.initvalue04 = initvalue04;
	}

	public void setInitvalue05(String initvalue05) {
		this.initvalue05 = initvalue05;
	}

	public void setInitvalue06(String initvalue06) {
		this.initvalue06 = initvalue06;
	}

	public void setInitvalue07(String initvalue07) {
		this.initvalue07 = initvalue07;
	}

	public void setInitvalue08(String initvalue08) {
		this.initvalue08 = initvalue08;
	}

	public void setInitvalue09(String initvalue09) {
		this.initvalue09 = initvalue09;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setCfgName(String cfgName) {
		this.cfgName = cfgName;
	}

	public void setCfgData(String cfgData) {
		this.cfgData = cfgData;
	}
	
	
}
