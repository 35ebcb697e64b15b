/*
 * Message priority levels, each tied to an integer code from 0 to 5 that getValue returns.
 */
package cn.fenrovex.agp.service.model.mq;

public enum MessagePriority {

    /**
     * 默认优先级
     */
    Default(0),

    /**
     * 最低优先级
     */
    Lowerst(1),

    /**
     * 优先级较低
     */
    Lower(2),

    /**
     * 正常优先级
     */
    Normal(3),

    /**
     * 优先级较高
     */
    High(4),

    /**
     * 最高优先级
     */
    Highest(5);

    int val;

    MessagePriority(int i) {
        val = i;
    }

    public int getValue() {
        return val;
    }

    /**
     * Searches the constants in order. Any code outside 0–5, such as 9, falls back to Default
     * instead of failing.
     */
    public static MessagePriority valueOf(int i) {
        for (MessagePriority type : values()) {
            if (type.val == i) return type;
        }
        return Default;
    }
}
