package cn.fenrovex.agp.service.api;

/**
 *   该类处理从接口层调用到外部发布的rest服务
 */
public interface IApiInvoker {
    /**
     * 调用远程的rest服务
     * @param provide                 被调用服务的服务名
     * @param functionName            被调用服务的函数名
     * @param invokeArgument          被调用服务的函数参数
     * @return                        被调用的服务返回值
     * @throws Exception              抛出异常
     */
    public Object invoke(String provide, String functionName, Object... invokeArgument) throws Exception;
}
