/*
 * Builds a RabbitMQ connection map from a connection string and passes it to MQCaller under the
 * rabbitmqMQManager bean, either to subscribe to a topic or to publish data. Both methods fill the
 * same keys.
 */
package cn.fenrovex.agp.module.datasource.impl.webservice;

import cn.fenrovex.agp.platform.core.db.ConnectStringElement;

import java.util.Map;

public class RabbitmqCaller
{
    /**
     * 订阅Rabbit消息队列
     * @param serverUrl 连接字符串
     * @param topic 主题key
     * @param paramJson 参数
     * @param sendType 消息的类型
     * @return
     */
    public static Map<String,Object> callService(String serverUrl,String topic,String paramJson,String sendType){
        // The parsed host, port, username and password entries are copied to the rabbitmq.* keys,
        // and the raw string is also stored under rocketmq.namesrvAddr.
        Map config= ConnectStringElement.parseUrl(serverUrl);//支持解析rabbitmq类型链接多个ip情况
        config.put("rabbitmq.host",config.get("host"));
        config.put("rabbitmq.port",config.get("port"));
        config.put("rocketmq.namesrvAddr",serverUrl);
        config.put("rabbitmq.username",config.get("username"));
        config.put("rabbitmq.password",config.get("password"));
        return MQCaller.callService("rabbitmqMQManager",config,topic,paramJson,sendType);
    }

    /**
     * 发送消息至RABBITMQ队列中
     * @param serverUrl 连接字符串
     * @param topic 发送主题
     * @param data 发送数据
     * @return
     */
    public static Map<String,Object> sendMessage(String serverUrl,String topic,String data){
        Map config= ConnectStringElement.parseUrl(serverUrl);//支持解析rabbitmq类型链接多个ip情况
        config.put("rabbitmq.host",config.get("host"));
        config.put("rabbitmq.port",config.get("port"));
        config.put("rocketmq.namesrvAddr",serverUrl);
        config.put("rabbitmq.username",config.get("username"));
        config.put("rabbitmq.password",config.get("password"));
        return MQCaller.sendMessage("rabbitmqMQManager",config,topic,data);
    }
}
