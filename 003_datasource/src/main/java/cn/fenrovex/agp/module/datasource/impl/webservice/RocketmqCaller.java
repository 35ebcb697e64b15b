/*
 * Adapts a RocketMQ server URL into the configuration map MQCaller expects and delegates to it
 * under the manager name "rocketmqMQManager". Both methods parse the URL, copy host, port,
 * username and password into "rocketmq."-prefixed keys and fix the group name to "default".
 * callService also passes a send type, while sendMessage sends the data without one.
 */
package cn.fenrovex.agp.module.datasource.impl.webservice;

import cn.fenrovex.agp.platform.core.db.ConnectStringElement;
import cn.fenrovex.agp.platform.utils.Convert;

import java.util.Map;

public class RocketmqCaller {

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static Map<String,Object> callService(String serverUrl, String topic, String paramJson, String sendType){
        Map config = ConnectStringElement.parseUrl(serverUrl);
        String host=Convert.toString(config.get("host"));
        // When the parsed host begins with a slash, that slash is removed so rocketmq.host holds
        // the bare host name.
        if (host != null && host.startsWith("/")){
            host=host.substring(1);
        }
        config.put("rocketmq.host", host);
        config.put("rocketmq.port", config.get("port"));
        config.put("rocketmq.username", config.get("username"));
        config.put("rocketmq.password", config.get("password"));
        config.put("rocketmq.groupName", "default");

        return MQCaller.callService("rocketmqMQManager", config, topic, paramJson, sendType);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static Map<String,Object> sendMessage(String serverUrl, String topic, String data){
        Map config = ConnectStringElement.parseUrl(serverUrl);
        String host=Convert.toString(config.get("host"));
        if (host != null && host.startsWith("/")){
            host=host.substring(1);
        }
        config.put("rocketmq.host", host);
        config.put("rocketmq.port", config.get("port"));
        config.put("rocketmq.username", config.get("username"));
        config.put("rocketmq.password", config.get("password"));
        config.put("rocketmq.groupName", "default");

        return MQCaller.sendMessage("rocketmqMQManager", config, topic, data);
    }
}
