/*
 * Declares loaders for permission data scoped by database name and application id: roles, the
 * power tree, and per-role object and resource limits. Each loader returns a MobileList. Two of
 * them take an extra isCfg flag.
 */
package cn.fenrovex.agp.module.security.repository;

import cn.fenrovex.agp.platform.core.data.MobileList;
import cn.fenrovex.agp.service.model.sys.SysPowerTree;
import cn.fenrovex.agp.service.model.sys.SysRole;
import cn.fenrovex.agp.service.model.sys.SysRoleObjLimit;
import cn.fenrovex.agp.service.model.sys.SysRoleResLimit;

public interface SysPowerRepository {
	/**
	 * 加载所有角色
	 */
	MobileList<SysRole> loadSysRoles(String dbName, String appId);

	MobileList<SysPowerTree> loadSysPowerTrees(String dbName, String appId, Boolean isCfg);

	MobileList<SysRoleObjLimit> loadSysRoleObjLimits(String dbName, String appId);

	MobileList<SysRoleResLimit> loadSysRoleResLimits(String dbName, String appId,boolean isCfg);
}
