package cn.fenrovex.agp.module.mq.handler;

/**
 * 值接口
 */
public interface IValueObject {

    /**
     * 值
     */
    Object getValue();

    /**
     * 值
     */
    void setValue(Object value);

}
