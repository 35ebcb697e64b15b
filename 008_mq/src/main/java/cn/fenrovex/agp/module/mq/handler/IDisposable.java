package cn.fenrovex.agp.module.mq.handler;

/**
 * 销毁接口
 */
public interface IDisposable {

    /**
     * 销毁对象
     */
    void Dispose();

}
