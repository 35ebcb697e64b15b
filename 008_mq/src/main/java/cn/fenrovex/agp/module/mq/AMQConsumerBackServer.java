/*
 * Base for background servers that consume messages from a queue manager chosen by configuration.
 * init must run first: it reads the manager bean name from "_MQTYPE", initialises that manager
 * with the same config map, and stores the consumer it creates. Subclasses then bind topics
 * through addCallBack, and start, stop and isRunning all act on that one stored consumer.
 */
package cn.fenrovex.agp.module.mq;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.mq.CallBack;
import cn.fenrovex.agp.platform.core.mq.Consumer;
import cn.fenrovex.agp.platform.core.mq.MQManager;
import cn.fenrovex.agp.service.core.BackServer;

import java.util.Map;

public abstract class AMQConsumerBackServer implements BackServer {

    Consumer consumer;
    
    @Override
    public void init(Map config) {
    	String mqType = (String) config.get("_MQTYPE");
    	// When the config has no "_MQTYPE" entry, the manager bean named "kafkaMQManager" is
    	// looked up.
    	mqType = mqType==null?"kafkaMQManager":mqType;
    	
    	//查找配置文件中master指向的消息队列管理器
        MQManager mqManager = ContextManager.find(mqType,MQManager.class);
        //将配置文件内容给消息队列管理器初始化
        mqManager.init(config);
        
        consumer = mqManager.createConsumer(config);
    }

    protected Consumer getConsumer() {
    	return consumer;
    }
    
    /**
     * 添加消息队列的Topic和处理方法 一般在init方法中添加多个绑定
     * @param topic
     * @param callBack
     */
    protected void addCallBack(String topic,CallBack callBack) {
    	// Uses the consumer created in init, so calling this before init fails.
    	consumer.subscribe(topic,callBack);
    }
    
    @Override
    public Boolean start() {
    	consumer.start();
        return true;
    }

    @Override
    public Boolean stop() {
        try {
            // Any exception from close is rethrown wrapped in AppException, so true is returned
            // only after a clean close.
            consumer.close();
        } catch (Exception e) {
            throw new AppException(e);
        }
        return true;
    }

    @Override
    public Boolean isRunning() {
        return consumer.isRunning();
    }  
}
