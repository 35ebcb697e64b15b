/*
 * Serializable record for one entry of a permission-control tree, identified by powerCtrlId
 * through the JPA @Id annotation, with plain getters and setters and no logic.
 */
package cn.fenrovex.agp.service.model.sys;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Id;

/**
 * 系统权限控制维护树对象SysPowerTree
 */
public class SysPowerTree implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@Id
	private String powerCtrlId;
	
	private String powerCtrlName;
	
	/**
	 * Numeric fields are boxed Integers, so they stay null when a value was never set.
	 */
	private Integer ctrlType;
	
	private Integer ctrlOrder;
	
	private String ctrlObjId;
	
	private String pPowerCtrlId;
	
	private Integer isValid;
	
	/**
	 * The getter and setter share the mutable Date instance rather than copying it.
	 */
	private Date markDay;
	
	private String appId;
	
	private String remark;
	
	private Integer powerIndex;
	
	private Integer userNoVisible;
	
	private Integer isAppMenu;
	
	private String appName;

	public String getPowerCtrlId() {
		return powerCtrlId;
	}

	public String getPowerCtrlName() {
		return powerCtrlName;
	}

	public Integer getCtrlType() {
		return ctrlType;
	}

	public Integer getCtrlOrder() {
		return ctrlOrder;
	}

	public String getCtrlObjId() {
		return ctrlObjId;
	}

	/**
	 * Because the first two letters after "get" are uppercase, JavaBeans introspection names this
	 * property "PPowerCtrlId", not the field name pPowerCtrlId, which matters to any tool that
	 * maps by property name.
	 */
	public String getPPowerCtrlId() {
		return pPowerCtrlId;
	}

	public Integer getIsValid() {
		return isValid;
	}

	public Date getMarkDay() {
		return markDay;
	}

	public String getAppId() {
		return appId;
	}

	public String getRemark() {
		return remark;
	}

	public Integer getPowerIndex() {
		return powerIndex;
	}

	public Integer getUserNoVisible() {
		return userNoVisible;
	}

	public Integer getIsAppMenu() {
		return isAppMenu;
	}

	public String getAppName() {
		return appName;
	}

	public void setPowerCtrlId(String powerCtrlId) {
		this.powerCtrlId = powerCtrlId;
	}

	public void setPowerCtrlName(String powerCtrlName) {
		this.powerCtrlName = powerCtrlName;
	}

	public void setCtrlType(Integer ctrlType) {
		this.ctrlType = ctrlType;
	}

	public void setCtrlOrder(Integer ctrlOrder) {
		this.ctrlOrder = ctrlOrder;
	}

	public void setCtrlObjId(String ctrlObjId) {
		this.ctrlObjId = ctrlObjId;
	}

	public void setPPowerCtrlId(String pPowerCtrlId) {
		this.pPowerCtrlId = pPowerCtrlId;
	}

	public void setIsValid(Integer isValid) {
		this.isValid = isValid;
	}

	public void setMarkDay(Date markDay) {
		this.markDay = markDay;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setPowerIndex(Integer powerIndex) {
		this.powerIndex = powerIndex;
	}

	public void setUserNoVisible(Integer userNoVisible) {
		this.userNoVisible = userNoVisible;
	}

	public void setIsAppMenu(Integer isAppMenu) {
		this.isAppMenu = isAppMenu;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}
	
}
