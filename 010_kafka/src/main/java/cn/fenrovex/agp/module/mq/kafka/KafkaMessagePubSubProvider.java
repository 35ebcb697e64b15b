/*
 * Supplies Kafka-backed app, client and task message handlers to the platform's pub/sub layer.
 * Before default subscribers are set up, init fills any missing endpoint from the
 * Kafka.bootstrap_servers and Kafka.group_id settings. Each handler owns an InnerMessageQueue,
 * which builds Kafka properties from its endpoint and publishes every message under a key of the
 * form handlerName@@topic@@identify. The queue then registers itself as the topic's callback, so
 * polled batches come back through call(). There they are parsed and handed to the handler's
 * matching topic object. Topics created by the handlers are InnerMessagePubSubTopic objects that
 * forward each publication to their handler's queue.
 */
package cn.fenrovex.agp.module.mq.kafka;

import cn.fenrovex.agp.module.mq.handler.AppMessageHandler;
import cn.fenrovex.agp.module.mq.handler.ClientMessageHandler;
import cn.fenrovex.agp.module.mq.handler.INameValueObject;
import cn.fenrovex.agp.module.mq.handler.MessagePubSubHandler;
import cn.fenrovex.agp.module.mq.handler.TaskMessageHandler;
import cn.fenrovex.agp.module.mq.server.MessageEntryData;
import cn.fenrovex.agp.module.mq.server.MessagePubSubDisposable;
import cn.fenrovex.agp.module.mq.server.MessagePubSubTopic;
import cn.fenrovex.agp.module.mq.server.TaskMessagePubSubTopic;
import cn.fenrovex.agp.module.mq.win.WinMessageQueueProvider;
import cn.fenrovex.agp.module.mq.win.pojo.ServerEndPointProperty;
import cn.fenrovex.agp.module.mq.win.pojo.ServiceEndPoint;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.ioc.SpringUtil;
import cn.fenrovex.agp.platform.core.mq.CallBack;
import cn.fenrovex.agp.platform.utils.KeyValue;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.stereotype.Service;

@Service("KafkaMessagePubSubProvider")
@ConditionalOnClass(SpringUtil.class)
public class KafkaMessagePubSubProvider extends WinMessageQueueProvider {

    /**
     * Runs only when at least one endpoint is missing, and builds only the missing ones; endpoints
     * that are already set are left untouched.
     */
    private void init() {
        if ((appEndPoint == null) || (clientEndPoint == null) || (taskEndPoint == null)) {
            String defaultUrl = ConfigManager.getProperty("Kafka.bootstrap_servers");
            String groupId = ConfigManager.getProperty("Kafka.group_id");
            // A missing or empty server setting is replaced by ".", so each endpoint URL is
            // non-empty.
            if (StringUtils.isEmpty(defaultUrl)) {
                defaultUrl = ".";
            }
            if (appEndPoint == null) {
                appEndPoint = new ServiceEndPoint();
                appEndPoint.setName("AGPAppMQ");
                appEndPoint.setUrl(defaultUrl);
                // group.id is added only when configured, and goes into the endpoint settings that
                // InnerMessageQueue copies into the client properties.
                if (groupId != null) {
                    ServerEndPointProperty sp = new ServerEndPointProperty();
                    sp.setName("group.id");
                    sp.setValue(groupId);
                    appEndPoint.getSettings().add(sp);
                }
            }
            if (clientEndPoint == null) {
                clientEndPoint = new ServiceEndPoint();
                clientEndPoint.setName("AGPClientMQ");
                clientEndPoint.setUrl(defaultUrl);
                if (groupId != null) {
                    ServerEndPointProperty sp = new ServerEndPointProperty();
                    sp.setName("group.id");
                    sp.setValue(groupId);
                    clientEndPoint.getSettings().add(sp);
                }
            }
            if (taskEndPoint == null) {
                taskEndPoint = new ServiceEndPoint();
                taskEndPoint.setName("AGPTaskMQ");
                taskEndPoint.setUrl(defaultUrl);
                if (groupId != null) {
                    ServerEndPointProperty sp = new ServerEndPointProperty();
                    sp.setName("group.id");
                    sp.setValue(groupId);
                    taskEndPoint.getSettings().add(sp);
                }
            }
        }
    }

    @Override
    public void EnsureDefaultSubscriber() {
        // init runs first, so the three endpoint fields are set before the base subscriber setup
        // runs.
        init();
        super.EnsureDefaultSubscriber();
    }

    /**
     * Acts both as publisher for one handler and as the CallBack that receives polled batches of
     * KeyValue pairs for the topics it has published to.
     */
    class InnerMessageQueue extends MessagePubSubDisposable implements CallBack {
        KafkaMQManager mqManager;
        /**
         * Topics this queue has published to, each listed once.
         */
        List<String> topics = new ArrayList<String>();
        MessagePubSubHandler handler;

        public InnerMessageQueue(MessagePubSubHandler handler, ServiceEndPoint endPoint, String queueName, boolean enableTrans) {
            this.handler = handler;

            Properties props = new Properties();

            // Defaults are auto-commit every 1000 ms, a 30-second session timeout and String
            // serializers for key and value.
            props.put("bootstrap.servers", endPoint.getUrl());
            props.put("enable.auto.commit", "true");
            props.put("auto.commit.interval.ms", "1000");
            props.put("session.timeout.ms", "30000");
            props.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
            props.put("value.serializer", "org.apache.kafka.common.serialization.StringSerializer");

            // Endpoint settings are applied after the defaults, so a setting with the same name,
            // such as group.id from init, replaces a default.
            for (INameValueObject nv : endPoint.getSettings()) {
                props.put(nv.getName(), nv.getValue());
            }

            mqManager = new KafkaMQManager<String>();
            mqManager.init(props);
        }

        @Override
        public void call(Object arg) {
            try {
                // Arguments other than a List are ignored, and each element is cast to
                // KeyValue<String, String>, the form produced by the consumer's polling loop.
                if (!(arg instanceof List))
                    return;
                // One holder is reused for the whole batch; getMessageEntryData resets it for each
                // message.
                RefObject<MessagePubSubTopic> queueTopic = new RefObject<MessagePubSubTopic>();
                MessageEntryData data = null;
                for (Object o : (List) arg) {
                    data = getMessageEntryData((KeyValue<String, String>) o, queueTopic);
                    if (queueTopic.argValue != null && data != null) {
                        queueTopic.argValue.HandlleMessage(data);
                    }
                }
            } catch (Exception ee) {
                throw new AppException(ee);
            }
        }

        // Message keys have the form "handlerName@@topic@@identify"
        private MessageEntryData getMessageEntryData(KeyValue<String, String> msg, RefObject<MessagePubSubTopic> queueTopic) {

            // Cleared first so that a rejected message can never be handled by the previous
            // message's topic.
            queueTopic.argValue = null;
            if (msg == null)
                return null;
            try {
                // For example, "h@@orders@@42" splits into "h", "orders" and "42". Keys with fewer
                // than three parts are dropped, and so are keys whose first part is not this
                // handler's name.
                String[] strs = msg.getKey().split("@@");
                if (strs.length < 3)
                    return null;

                if (!strs[0].equals(handler.Name))
                    return null;
                String topic = strs[1];
                // The topic object comes from the handler; a null result drops the message.
                MessagePubSubTopic mtopic = handler.Subscriber(topic, null);
                if (mtopic == null)
                    return null;
                // The value is the JSON written by ToJson in Publish.
                MessageEntryData data = MessageEntryData.DeSerialize(msg.getValue());

                if (!mtopic.AllowHandleMessage(data)) {
                    return null;
                }
                queueTopic.argValue = mtopic;

                return data;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }


        @Override
        public void Publish(MessageEntryData message) throws Exception {

            // Sends the message and then registers this queue as callback for the topic, so
            // messages on that topic return through call().
            if (!topics.contains(message.getTopic()))
                topics.add(message.getTopic());
            String key = handler.Name + "@@" + message.getTopic() + "@@" + message.getIdentify();
            mqManager.send(message.getTopic(), new KeyValue<String, String>(key, message.ToJson()));
            mqManager.subscribe(message.getTopic(), this);

        }


    }

    class InnerMessagePubSubTopic extends TaskMessagePubSubTopic {

        private InnerMessageQueue messageQueue;

        /**
         * The queue argument is kept for publishing, while the argument named messageQueue is the
         * handler passed to the base class.
         */
        protected InnerMessagePubSubTopic(InnerMessageQueue queue, MessagePubSubHandler messageQueue) {
            super(messageQueue);
            this.messageQueue = queue;
        }

        @Override
        public void OnPublish(MessageEntryData message) {
            // Publication is skipped for a disposed topic or a blank topic name, and exceptions
            // from Publish are rethrown wrapped in AppException.
            if (!IsDisposed && !StringUtils.isBlank(message.getTopic())) {
                try {
                    messageQueue.Publish(message);
                } catch (Exception e) {
                    throw new AppException(e);
                }
            }
        }
    }

    class InnerAppMessageHandler extends AppMessageHandler {
        InnerMessageQueue queue;

        public InnerAppMessageHandler(ServiceEndPoint endPoint) {
            // Each handler builds its own queue, and so its own KafkaMQManager and client
            // connections, from its endpoint.
            queue = new InnerMessageQueue(this, endPoint, "agpAppQueue", false);
        }


        @Override
        protected MessagePubSubTopic OnCreateTopic(String topic, List<INameValueObject> options) {
            // Every topic this handler creates shares the handler's single queue.
            return new InnerMessagePubSubTopic(queue, this);
        }
    }

    class InnerClientMessageHandler extends ClientMessageHandler {
        InnerMessageQueue queue;

        public InnerClientMessageHandler(ServiceEndPoint endPoint) {
            queue = new InnerMessageQueue(this, endPoint, "agpClientQueue", false);
        }


        @Override
        protected MessagePubSubTopic OnCreateTopic(String topic, List<INameValueObject> options) {
            return new InnerMessagePubSubTopic(queue, this);
        }
    }

    class InnerTaskMessageHandler extends TaskMessageHandler {
        InnerMessageQueue queue;
        public InnerTaskMessageHandler(ServiceEndPoint endPoint) {
            queue = new InnerMessageQueue(this, endPoint, "agpTaskQueue", true);
        }

        @Override
        protected TaskMessagePubSubTopic OnCreateTaskTopic(String topic, List<INameValueObject> options) {
            return new InnerMessagePubSubTopic(queue, this);
        }

    }

    /**
     * Creates the app handler from the endpoint prepared by init, or from one that was set
     * beforehand.
     */
    @Override
    protected AppMessageHandler OnCreateAppMessageQueue(ServiceEndPoint endPoint) {
        return new InnerAppMessageHandler(endPoint);
    }

    @Override
    protected ClientMessageHandler OnCreateClientMessageQueue(ServiceEndPoint endPoint) {
        // Creates the client handler from the client endpoint.
        return new InnerClientMessageHandler(endPoint);
    }

    @Override
    protected TaskMessageHandler OnCreateTaskMessageQueue(ServiceEndPoint endPoint) {
        // Creates the task handler from the task endpoint.
        return new InnerTaskMessageHandler(endPoint);
    }
}
