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
	MobileList<SysRole> loadSysRoles(String appId, String pid);

	MobileList<SysPowerTree> loadSysPowerTrees(String appId, String pid, Boolean includeExtra);

	MobileList<SysRoleObjLimit> loadSysRoleObjLimits(String appId, String roleId);

	MobileList<SysRoleResLimit> loadSysRoleResLimits(String appId, String roleId,boolean isPC);
}
