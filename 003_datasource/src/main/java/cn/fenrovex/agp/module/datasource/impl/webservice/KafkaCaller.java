package cn.fenrovex.agp.module.datasource.impl.webservice;

import cn.fenrovex.agp.platform.core.db.ConnectStringElement;

import java.util.Map;

public class KafkaCaller
{
    /**
     * 订阅Kafka消息队列
     * @param serverUrl 连接字符串
     * @param topic 主题名称
     * @param paramJson 参数
     * @param sendType 消息类型
     * @return
     */
    public static Map<String,Object> callService(String serverUrl,String topic,String paramJson,String sendType){
        // parseUrl handles multi-host connection strings, but the original string is still passed
        // as bootstrap.servers. All consumers share the fixed group id, so they split one topic's
        // messages between them.
        Map config= ConnectStringElement.parseUrl(serverUrl);//支持解析kafka类型链接多个ip情况
        config.put("bootstrap.servers",serverUrl);
        config.put("group.id","default-group");

        return MQCaller.callService("kafkaMQManager",config,topic,paramJson,sendType);
    }

    /**
     * 发送消息至KAFKA队列中
     * @param serverUrl 连接字符串
     * @param topic 主题
     * @param data 数据
     * @return
     */
    public static Map<String,Object> sendMessage(String serverUrl,String topic,String data){
        // Same settings as callService so producer and consumer build their config the same way.
        Map config= ConnectStringElement.parseUrl(serverUrl);//支持解析kafka类型链接多个ip情况
        config.put("bootstrap.servers",serverUrl);
        config.put("group.id","default-group");
        return MQCaller.sendMessage("kafkaMQManager",config,topic,data);
    }
}
