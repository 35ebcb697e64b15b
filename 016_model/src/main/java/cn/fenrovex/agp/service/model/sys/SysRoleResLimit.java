/*
 * Holds one row of the SYS_ROLERESLIMIT table, granting a role rights over one resource of an
 * application, mapped through javax.persistence annotations with limitId as the key. It pairs four
 * permission values (look, add, update, delete) with range fields that scope those rights. Every
 * permission value and range is kept as a String, and nothing here parses, defaults or
 * cross-checks them. Getters return the stored field and setters assign their argument unchanged.
 */
package cn.fenrovex.agp.service.model.sys;

import java.io.Serializable;

import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 角色资源权限关联表
 */
@Table(name = "SYS_ROLERESLIMIT")
public class SysRoleResLimit implements Serializable {
	/**
	 * The explicit serial version keeps serialized instances readable after fields change; fields
	 * absent from the stream deserialize to null.
	 */
	private static final long serialVersionUID = 1L;
	/**
     * 角色资源权限关联ID
     */
    @Id
    private String limitId;
    /**
     * 所属角色
     */
    private String roleId;
    /**
     * 所属资源ID
     */
    private String resId;
    /**
     * 更新范围
     */
    private String updRange;
    /**
     * 查看范围
     */
    private String lookRange;
    /**
     * 更新范围
     */
    private String updateRange;
    /**
     * 删除范围
     */
    private String deleteRange;
    /**
     * 所属应用
     */
    private String appId;
    /**
     * 备注
     */
    private String remark;
    /**
     * 能查看
     */
    private String permitLook;
    /**
     * 能增加
     */
    private String permitAdd;
    /**
     * 能修改
     */
    private String permitUpd;
    /**
     * 能删除
     */
    private String permitDel;

    /**
     * 获取 角色资源权限关联ID
     *
     * @return 角色资源权限关联ID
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
     * 获取 所属资源ID
     *
     * @return 所属资源
     */

    public String getResId() {
        return this.resId;
    }

    /**
     * 获取 更新范围
     *
     * @return 更新范围
     */

    public String getUpdRange() {
        // updRange and updateRange are two separate fields with the same description; each getter
        // and setter touches only its own field, so writing one never changes the other.
        return this.updRange;
    }

    /**
     * 获取 查看范围
     *
     * @return 查看范围
     */

    public String getLookRange() {
        return this.lookRange;
    }

    /**
     * 获取 更新范围
     *
     * @return 更新范围
     */

    public String getUpdateRange() {
        return this.updateRange;
    }

    /**
     * 获取 删除范围
     *
     * @return 删除范围
     */

    public String getDeleteRange() {
        return this.deleteRange;
    }

    /**
     * 获取 所属应用
     *
     * @return 所属应用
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
     * 获取 能查看
     *
     * @return 能查看
     */

    public String getPermitLook() {
        // The permit values are Strings, not booleans, so the caller decides which text counts as
        // granted; a null here means the value was never set or was loaded as null.
        return this.permitLook;
    }

    /**
     * 获取 能增加
     *
     * @return 能增加
     */

    public String getPermitAdd() {
        return this.permitAdd;
    }

    /**
     * 获取 能修改
     *
     * @return 能修改
     */

    public String getPermitUpd() {
        return this.permitUpd;
    }

    /**
     * 获取 能删除
     *
     * @return 能删除
     */

    public String getPermitDel() {
        return this.permitDel;
    }

    /**
     * Setters assign as given, with no null or format checks, so the caller must supply a
     * non-blank limitId before the row is persisted.
     */
    public void setLimitId(String limitId) {
        this.limitId = limitId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setUpdRange(String updRange) {
        this.updRange = updRange;
    }

    public void setLookRange(String lookRange) {
        this.lookRange = lookRange;
    }

    public void setUpdateRange(String updateRange) {
        this.updateRange = updateRange;
    }

    public void setDeleteRange(String deleteRange) {
        this.deleteRange = deleteRange;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setPermitLook(String permitLook) {
        this.permitLook = permitLook;
    }

    public void setPermitAdd(String permitAdd) {
        this.permitAdd = permitAdd;
    }

    public void setPermitUpd(String permitUpd) {
        this.permitUpd = permitUpd;
    }

    public void setPermitDel(String permitDel) {
        this.permitDel = permitDel;
    }
}
