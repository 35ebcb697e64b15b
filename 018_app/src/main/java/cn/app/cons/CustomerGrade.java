package cn.app.cons;

import cn.fenrovex.agp.platform.utils.EnumUtil;
import cn.fenrovex.agp.service.model.EnumInfo;

/**
 * The example app's customer grades (status group CUSTOMERGRADE); the value is the ordinal.
 */
@EnumInfo(statusgrpid = "CUSTOMERGRADE", stgrpname = "客户等级")
public enum CustomerGrade implements EnumUtil.IEnumStringValue {
    /**
     * Order matters: Normal is 0 and Vip is 1, the GRADE the upgrade policy sets.
     */
    Normal,
    Vip
}
