/*
 * Message receiver categories, each mapped to an integer code from 0 to 10 by getValue and back by
 * valueOf(int).
 */
package cn.fenrovex.agp.service.model.mq;

/**
 * 消息接收类型
 */
public enum MessageReceiverType {

    /**
     * 发送给所有用户
     */
    All(0),

    /**
     * 发送给用户分组
     */
    Role(1),

    /**
     * 发送到部门
     */
    Department(2),

    /**
     * 发送到指定的设备
     */
    EndDevice(3),

    /**
     * 发送到更具用户ID字段
     */
    SqlId(4),

    /**
     * 发送给指定用户 一条到多条
     */
    User(5),

    /**
     * 群发
     */
    BroadCast(6),

    /**
     * 发送给自己
     */
    Self(7),

    /**
     * 应用id
     */
    App(8),

    /**
     * 单位ID
     */
    Unit(9),

    /**
     * none
     */
    None(10);

    private int val;

    MessageReceiverType(int i) {
        val = i;
    }

    public int getValue() {
        return val;
    }

    /**
     * Unknown codes, such as -1 or 11, map to None (10) rather than throwing. The enum's built-in
     * valueOf(String) still throws on unknown names.
     */
    public static MessageReceiverType valueOf(int i) {
        for (MessageReceiverType type : values()) {
            if (type.val == i) return type;
        }
        return None;
    }
}
