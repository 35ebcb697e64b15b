/*
 * Receiver kinds for pushed records. The ordinals 0, 1 and 2 line up with the codes documented on
 * SysPushedUsers.pushedtype.
 */
package cn.fenrovex.agp.service.model.mq;

public enum PushedReceiverType {

    /**
     * 角色
     */
    Role,

    /**
     * 用户
     */
    User,

    /**
     * 终端设备
     */
    EndDevice
}
