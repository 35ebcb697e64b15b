package cn.fenrovex.agp.service.core;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;

/**
 *   后台服务,用于启动一些后台线程服务的接口
 *
 */
public interface BackServer extends Closeable {
    /**
     *  用配置初始化后台服务(在start之前)
     */
    void init(Map config);

    /**
     *  启动后台服务
     * @return 服务启动成功返回true,否则返回false
     */
    Boolean start();

    /**
     *  停止后台服务
     * @return 服务停止成功返回true,否则返回false
     */
    Boolean stop();

    /**
     *  判断服务是否运行
     * @return 运行中返回true, 否则返回false
     */
    Boolean isRunning();

    /**
     * Lets the service be used in try-with-resources; closing only calls stop(), and its Boolean
     * result is ignored.
     */
    @Override
    default public void close() throws IOException{
        stop();
    }

}
