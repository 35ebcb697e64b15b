/*
 * Lists three ways to decide a user's operation permissions.
 */
package cn.fenrovex.agp.service.model.datasource;

public enum SysUserOptPowerMode {
	/**
	 *  根据权限语句决定，带有PAM_#### ,保留PAM_REFUID和PAM_ORDER的写入
	 */
	SqlPower, 
	/**
	 *  根据角色拥有菜单权限决定
	 */
	HasPower, 
	/**
	 *  无权限
	 */
	NoPower;
}
