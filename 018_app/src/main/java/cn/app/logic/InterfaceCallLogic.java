package cn.app.logic;

import cn.fenrovex.agp.module.datasource.impl.webservice.ActivemqCaller;
import cn.fenrovex.agp.module.datasource.impl.webservice.CoapCaller;
import cn.fenrovex.agp.module.datasource.impl.webservice.KafkaCaller;
import cn.fenrovex.agp.module.datasource.impl.webservice.MqttCaller;
import cn.fenrovex.agp.module.datasource.impl.webservice.RabbitmqCaller;
import cn.fenrovex.agp.module.datasource.impl.webservice.RestfulCaller;
import cn.fenrovex.agp.module.datasource.impl.webservice.RocketmqCaller;
import cn.fenrovex.agp.module.datasource.impl.webservice.SoapCaller;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.db.ConnectStringElement;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.EmailService;
import cn.fenrovex.agp.service.core.IActsCallHandler;
import cn.fenrovex.agp.service.model.datasource.ActInsInfo;
import cn.fenrovex.agp.service.model.datasource.ActsCallArg;
import cn.fenrovex.agp.service.model.datasource.ActsCallResult;
import cn.fenrovex.agp.service.model.email.EmailArgument;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * The example app's interface logic: action instances that call outside systems the way generated
 * logic does, through the interface callers (REST, SOAP, CoAP, message queues) and the e-mail
 * service. They run through /api/actscall/exeActIns with the action's parameters.
 */
@Service
public class InterfaceCallLogic implements IActsCallHandler {

    private static final Map<String, ActInsInfo> ACTINS = new LinkedHashMap<>();

    static {
        for (String id : new String[]{"demo_restCall", "demo_soapCall", "demo_coapCall", "demo_mqSubscribe", "demo_mqSend", "demo_sendEmail"})
            ACTINS.put(id, ActInsInfo.builder().type("InvokeWebService").name(id).async(false).build());
    }

    @Override
    public Map<String, ActInsInfo> getEnableActins() {
        return ACTINS;
    }

    @Override
    public ActsCallResult executeActins(ActsCallArg arg) {
        Map p = arg.getParams() == null ? new LinkedHashMap() : arg.getParams();
        Object data;
        switch (arg.getActInsId()) {
            case "demo_restCall":
                data = RestfulCaller.callService(allowed(text(p, "url")), text(p, "method"), map(p, "paras"), map(p, "headers"));
                break;
            case "demo_soapCall":
                data = SoapCaller.callService(allowed(text(p, "url")), text(p, "namespace"), text(p, "method"), text(p, "xmlPars"));
                break;
            case "demo_coapCall":
                data = CoapCaller.callService(allowed(text(p, "url")), text(p, "method"), map(p, "paras"), map(p, "headers"));
                break;
            case "demo_mqSubscribe":
                data = subscribe(text(p, "mqType"), allowed(text(p, "server")), text(p, "topic"));
                break;
            case "demo_mqSend":
                data = send(text(p, "mqType"), allowed(text(p, "server")), text(p, "topic"), text(p, "data"));
                break;
            case "demo_sendEmail":
                EmailArgument mail = new ObjectMapper().convertValue(p, EmailArgument.class);
                data = ContextManager.find(EmailService.class).sendEmail(mail);
                break;
            default:
                throw new AppException("未知动作：" + arg.getActInsId());
        }
        ActsCallResult result = new ActsCallResult();
        result.setData(data);
        return result;
    }

    private static Object subscribe(String mqType, String server, String topic) {
        switch (String.valueOf(mqType)) {
            case "rabbitmq":
                return RabbitmqCaller.callService(server, topic, null, null);
            case "mqtt":
                return MqttCaller.callService(server, topic, null, null);
            case "activemq":
                return ActivemqCaller.callService(server, topic, null, null);
            case "rocketmq":
                return RocketmqCaller.callService(server, topic, null, null);
            case "kafka":
                return KafkaCaller.callService(server, topic, null, null);
            default:
                throw new AppException("不支持的消息队列：" + mqType);
        }
    }

    private static Object send(String mqType, String server, String topic, String data) {
        switch (String.valueOf(mqType)) {
            case "rabbitmq":
                return RabbitmqCaller.sendMessage(server, topic, data);
            case "activemq":
                return ActivemqCaller.sendMessage(server, topic, data);
            case "rocketmq":
                return RocketmqCaller.sendMessage(server, topic, data);
            case "kafka":
                return KafkaCaller.sendMessage(server, topic, data);
            default:
                throw new AppException("不支持的消息队列：" + mqType);
        }
    }

    /**
     * The address as given when each of its hosts is one of the setting interfacecall.hosts (a
     * blank one leaves the caller its configured broker); any other is refused, so a client does
     * not make the server call hosts of its choosing.
     */
    private static String allowed(String address) {
        if (StringUtils.isBlank(address))
            return address;
        List<String> hosts = Arrays.asList(ConfigManager.getPropertyValue("interfacecall.hosts", "127.0.0.1,localhost").split("\\s*,\\s*"));
        for (String host : String.valueOf(ConnectStringElement.parseUrl(address).get("hosts")).split(","))
            if (!hosts.contains(host.replaceFirst(":\\d+$", "")))
                throw new AppException("不允许的地址：" + address);
        return address;
    }

    private static String text(Map p, String key) {
        return Convert.toString(p.get(key));
    }

    /**
     * A parameter given as a JSON object (or its text); null when absent.
     */
    private static Map map(Map p, String key) {
        Object v = p.get(key);
        if (v == null || v instanceof Map)
            return (Map) v;
        String s = v.toString();
        return s.trim().isEmpty() ? null : JSON.parseObject(s, LinkedHashMap.class);
    }
}
