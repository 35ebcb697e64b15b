package cn.fenrovex.agp.module.datasource.impl.webservice;

import java.util.HashMap;
import java.util.Map;

public class ActivemqCaller
{

    /**
     * 订阅ActiveMQ队列
     * @param server 服务地址
     * @param topic 主题key
     * @param paramJson 参数
     * @param sendType 消息的类型
     * @return
     */
    public static Map<String,Object> callService(String server,String topic,String paramJson,String sendType){
        // ActiveMQ is reached over TCP, so the server is given as host:port without a scheme.
        Map config=new HashMap<>();
        config.put("url","tcp://"+server);
        config.put("topic",topic);

        // Subscribes only; the returned map is always null because MQCaller.callService returns
        // null.
        return MQCaller.callService("activemqMQManager",config,topic,paramJson,sendType);
    }

    /**
     * 发送消息至ActiveMQ队列中
     * @param server 服务地址
     * @param topic 主题key
     * @param data 发送的具体数据
     * @return
     */
    public static Map<String,Object> sendMessage(String server,String topic,String data){
        Map config=new HashMap<>();
        config.put("url","tcp://"+server);
        config.put("topic",topic);
        return MQCaller.sendMessage("activemqMQManager",config,topic,data);
    }
}
