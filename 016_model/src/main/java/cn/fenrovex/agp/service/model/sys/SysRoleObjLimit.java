/*
 * Holds one row of the SYS_ROLEOBJLIMIT table, which ties a role to a controlled object of an
 * application, mapped through javax.persistence annotations with limitId as the key column. The
 * class carries state only. Every getter returns its field and every setter stores its argument
 * without checks, so the filter condition and the permitted-operation string are kept as opaque
 * text and are not parsed or validated here.
 */
package cn.fenrovex.agp.service.model.sys;

import java.io.Serializable;

import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 角色功能权限关联表
 */
@Table(name = "SYS_ROLEOBJLIMIT")
public class SysRoleObjLimit implements Serializable {
	/**
	 * A fixed serial version lets instances serialized before a field was added or removed still
	 * deserialize; Java then leaves missing fields at their defaults instead of rejecting the
	 * stream.
	 */
	private static final long serialVersionUID = 1L;
	/**
     * 角色功能权限关联ID
     */
    @Id
    private String limitId;
    /**
     * 所属角色
     */
    private String roleId;
    /**
     * 所属应用路径功能ID
     */
    private String ctrlObjId;
    /**
     * 资源范围过滤条件
     */
    private String ctrlFilter;
    /**
     * 具有权限的操作串
     */
    private String permitopstr;
    /**
     * 所属应用ID
     */
    private String appId;
    /**
     * 备注
     */
    private String remark;
    /**
     * 是否系统角色
     */
    private Integer isSysRole;
    /**
     * 操作状态组ID
     */
    private String opStatusGrpId;
    
    

    /**
     * 获取 角色功能权限关联ID
     *
     * @return 角色功能权限关联ID
     */

    public String getLimitId() {
        return this.limitId;
    }

    /**
     * 获取 所属角色
     *
     * @return 所属角色
     */

    public String getRoleId() {
        return this.roleId;
    }

    /**
     * 获取 所属应用功能ID
     *
     * @return 所属应用功能ID
     */

    public String getCtrlObjId() {
        return this.ctrlObjId;
    }

    /**
     * 获取 资源范围过滤条件
     *
     * @return 资源范围过滤条件
     */

    public String getCtrlFilter() {
        return this.ctrlFilter;
    }

    /**
     * 获取 具有权限的操作串
     *
     * @return 具有权限的操作串
     */

    public String getPermitopstr() {
        return this.permitopstr;
    }

    /**
     * 获取 所属应用ID
     *
     * @return 所属应用ID
     */

    public String getAppId() {
        return this.appId;
    }

    /**
     * 获取 备注
     *
     * @return 备注
     */

    public String getRemark() {
        return this.remark;
    }

    /**
     * 获取 是否系统角色
     *
     * @return 是否系统角色
     */

    public Integer getIsSysRole() {
        // Returns the boxed Integer, which is null until set; unboxing it straight into an int or
        // a boolean test throws a NullPointerException, so callers must check for null first.
        return this.isSysRole;
    }

    /**
     * 获取 操作状态组ID
     *
     * @return 操作状态组ID
     */

    public String getOpStatusGrpId() {
        return this.opStatusGrpId;
    }

    public void setLimitId(String limitId) {
        this.limitId = limitId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setCtrlObjId(String ctrlObjId) {
        this.ctrlObjId = ctrlObjId;
    }

    public void setCtrlFilter(String ctrlFilter) {
        this.ctrlFilter = ctrlFilter;
    }

    public void setPermitopstr(String permitopstr) {
        this.permitopstr = permitopstr;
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

    public void setOpStatusGrpId(String opStatusGrpId) {
        this.opStatusGrpId = opStatusGrpId;
    }
}
