package cn.fenrovex.agp.module.mq.handler;

/**
 * 名称接口
 */
public interface INameObject {

    /**
     * 名称
     */
    String getName();

    /**
     * 名称
     */
    void setName(String value);

}
