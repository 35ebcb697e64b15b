/*
 * Push event kinds, BroadCast and Receipt, with lookup from an integer id.
 */
package cn.fenrovex.agp.service.model.mq;

import cn.fenrovex.agp.platform.utils.EnumUtil;

/**
 * 系统推送,事件类型
 */
public enum PushEventType implements EnumUtil.IEnumValue {

    /**
     * 推送到一个或多个接受者
     */
    BroadCast,

    /**
     * 推送事件目标接收回执
     */
    Receipt;

    /**
     * Delegates to EnumUtil, passing BroadCast as the fallback argument for the lookup.
     */
    public static  PushEventType valueOf(Integer id){
        return EnumUtil.valueOf(PushEventType.values(),id,PushEventType.BroadCast);
    }

}
