/*
 * Serializable role record identified by roleId through the JPA @Id annotation, carrying display
 * order, name, type, a permission string and a system-role flag, with plain accessors only.
 */
package cn.fenrovex.agp.service.model.sys;

import java.io.Serializable;

import javax.persistence.Id;

/**
 * 角色对象SysRole
 */

public class SysRole implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@Id
	private String roleId;
	
	private Integer dispOrder;
	
	private String roleName;
	
	private String roleType;
	
	/**
	 * Stored as one plain string; nothing in this class splits or checks it.
	 */
	private String powerStr;
	
	private String appId;
	
	private String remark;
	
	/**
	 * Boxed Integer flag, null when never set, so callers comparing it must guard against null.
	 */
	private Integer isSysRole;

	public String getRoleId() {
		return roleId;
	}

	public Integer getDispOrder() {
		return dispOrder;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getRoleType() {
		return roleType;
	}

	public String getPowerStr() {
		return powerStr;
	}

	public String getAppId() {
		return appId;
	}

	public String getRemark() {
		return remark;
	}

	public Integer getIsSysRole() {
		return isSysRole;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setDispOrder(Integer dispOrder) {
		this.dispOrder = dispOrder;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}

	public void setPowerStr(String powerStr) {
		this.powerStr = powerStr;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setIsSysRole(Integer isSysRole) {
		this.isSysRole = isSysRole;
	}
	
	
}
