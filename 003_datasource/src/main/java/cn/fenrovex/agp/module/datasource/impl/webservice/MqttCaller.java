package cn.fenrovex.agp.module.datasource.impl.webservice;

import cn.fenrovex.agp.platform.core.db.ConnectStringElement;

import java.util.Map;

public class MqttCaller
{
    /**
     * 订阅MQTT消息队列
     * @param serverUrl 连接字符串
     * @param topic 主题key
     * @param paramJson 参数
     * @param sendType 消息的类型
     * @return
     */
    public static Map<String,Object> callService(String serverUrl,String topic,String paramJson,String sendType){
        Map config= ConnectStringElement.parseUrl(serverUrl);//支持解析mqtt类型链接多个ip情况
        // Builds the uri from the host and port parsed out of the connection string; any scheme or
        // further hosts are not carried into it.
        config.put("uri",String.format("%s:%s",config.get("host"),config.get("port")));
        return MQCaller.callService("mqttMQManager",config,topic,paramJson,sendType);
    }
}
