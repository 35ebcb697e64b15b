/*
 * Contract for resolving a user's permission range from a GetUserRangeArgument.
 */
package cn.fenrovex.agp.module.datasource.repository;

import cn.fenrovex.agp.service.model.datasource.GetUserRangeArgument;
import cn.fenrovex.agp.service.model.datasource.SysUserRange;

public interface SysUserRangeRepository {

    SysUserRange getUserRange(GetUserRangeArgument arg);
}
