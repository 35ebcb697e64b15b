/*
 * Connects named MQManager beans to the application. callService subscribes a consumer to a topic
 * and forwards received messages to the MsgDealer bean; sendMessage publishes one text payload
 * through a producer. The caller's AppContext is captured at subscribe time and restored inside
 * each callback, so message handling sees the same context. Both methods return null.
 */
package cn.fenrovex.agp.module.datasource.impl.webservice;

import cn.fenrovex.agp.module.mq.dealer.MsgDealer;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.core.mq.CallBack;
import cn.fenrovex.agp.platform.core.mq.Consumer;
import cn.fenrovex.agp.platform.core.mq.MQManager;
import cn.fenrovex.agp.platform.core.mq.Producer;
import cn.fenrovex.agp.platform.utils.KeyValue;

import java.util.List;
import java.util.Map;

import org.springframework.util.Assert;

public class MQCaller
{
    private static Logger LOG= LoggerFactory.getLogger(MQCaller.class);

    public static Map<String,Object> callService(String mqType,Map config,String topic,String paramJson,String sendType) {

        // Held for the callback, which sets it as current before handling each delivery.
        final AppContext appContext = AppContext.Current();
        MQManager mQManager=ContextManager.find(mqType,MQManager.class);
        // If no bean exists for mqType, Spring's Assert fails fast with an
        // IllegalArgumentException.
        Assert.notNull(mQManager,"未加载mQManager:"+mqType);
        Consumer consumer=mQManager.createConsumer(config);

        LOG.info("订阅"+mqType,"topic :"+topic);

        consumer.subscribe(topic, new CallBack() {

            @Override
            public void call(Object arg) {
                AppContext.setCurrent(appContext);
                // 根据实际数据选择类型
                if (arg instanceof List) {
                    List list=(List)arg;
                    if(list.isEmpty())return;

                    // Only the first element decides the branch; the whole list is then cast to
                    // KeyValue pairs.
                    if(list.get(0) instanceof KeyValue) {
                        List<KeyValue<String, String>> messageList = (List<KeyValue<String, String>>) arg;
                        for (KeyValue<String, String> message : messageList) {
                            LOG.info(topic+" : 收到消息" + message.toString());
                            this.callMsg(message.getValue(), topic);
                        }
                    }else{
                        for (Object obj: (List)arg) {
                            this.callMsg(obj.toString(), topic);
                        }
                    }
                } else {
                    if(arg!=null){
                        LOG.info(topic+" : 收到消息" + arg.toString());
                        this.callMsg(arg.toString(), topic);
                    }
                }
            }

            private void callMsg(String msg,String topic){
                // MsgDealer is looked up again for every message rather than once per
                // subscription.
                MsgDealer msgDealer=ContextManager.find(MsgDealer.class);
                msgDealer.handle(msg,topic);
            }
        });

        return null;
    }

    public static Map<String,Object> sendMessage(String mqType,Map config,String topic,String content) {

        AppContext.Current();
        MQManager mQManager=ContextManager.find(mqType,MQManager.class);
        Assert.notNull(mQManager,"未加载mQManager:"+mqType);
        Producer producer=mQManager.createProducer(config);

        // The payload is sent as a KeyValue with key "data". Every callback method does nothing,
        // so asynchronous results and failures are discarded.
        producer.send(topic,new KeyValue<String,String>("data",content), new CallBack() {
            public void call(Object arg) {

            }

            @Override
            public Object callBack(Object arg) {
                return null;
            }

            @Override
            public void failure(Throwable t) {

            }
        });

        return null;
    }
}
