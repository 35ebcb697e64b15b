/*
 * Adapts RocketMQ to the platform's MQ manager. Producers are cached per name server, group and
 * user and started on creation; send builds a Message with the value as UTF-8 text, the key as the
 * RocketMQ key and headers as user properties. A consumer creates its clients lazily: the first
 * callback subscription starts one push consumer shared by all callback topics, and the first poll
 * starts one lite pull consumer shared by all polled topics. Messages the pull consumer returns
 * for another topic are parked in pending until that topic is polled. Both clients join the
 * configured group and sign requests through an ACL hook when a user name is set.
 */
package cn.fenrovex.agp.module.datasource.impl.webservice;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.SysException;
import cn.fenrovex.agp.platform.core.mq.BaseMQManager;
import cn.fenrovex.agp.platform.core.mq.CallBack;
import cn.fenrovex.agp.platform.core.mq.Consumer;
import cn.fenrovex.agp.platform.core.mq.Producer;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.KeyValue;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.rocketmq.acl.common.AclClientRPCHook;
import org.apache.rocketmq.acl.common.SessionCredentials;
import org.apache.rocketmq.client.consumer.DefaultLitePullConsumer;
import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import org.apache.rocketmq.client.consumer.rebalance.AllocateMessageQueueAveragely;
import org.apache.rocketmq.client.exception.MQClientException;
import org.apache.rocketmq.client.log.ClientLogger;
import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.client.producer.SendCallback;
import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.common.message.Message;
import org.apache.rocketmq.common.message.MessageExt;
import org.apache.rocketmq.remoting.RPCHook;
import org.springframework.stereotype.Component;

/**
 * RocketMQ for MQCaller and the MQ background servers. The message key is the RocketMQ key of the
 * message. Connection keys: rocketmq.host (127.0.0.1) and rocketmq.port (9876) of the name server,
 * rocketmq.groupName (default), rocketmq.username and rocketmq.password (an ACL access and secret
 * key); each falls back to the setting of the same name.
 */
@Component("rocketmqMQManager")
public class RocketmqMQManager<T> extends BaseMQManager<KeyValue<String, T>> {

    static {
        // the client logs through the program's logging instead of files under the user's home
        if (System.getProperty(ClientLogger.CLIENT_LOG_USESLF4J) == null)
            System.setProperty(ClientLogger.CLIENT_LOG_USESLF4J, "true");
    }

    /**
     * Producers by name server, group and account: MQCaller asks for one on every send, and
     * RocketMQ allows one producer of a group per client instance.
     */
    private final Map<String, RocketmqProducer> producers = new ConcurrentHashMap<>();

    static String namesrvAddr(Map configs) {
        return MQSettings.get(configs, "rocketmq.host", "127.0.0.1") + ":" + MQSettings.get(configs, "rocketmq.port", "9876");
    }

    /**
     * Producers, push consumers and pull consumers of one config all use this single group name.
     */
    static String group(Map configs) {
        return MQSettings.get(configs, "rocketmq.groupName", "default");
    }

    /**
     * A blank user name yields null, meaning requests go unsigned; otherwise every request is
     * signed with the user name and the password, which defaults to empty.
     */
    static RPCHook rpcHook(Map configs) {
        String user = MQSettings.get(configs, "rocketmq.username", null);
        if (StringUtils.isBlank(user))
            return null;
        return new AclClientRPCHook(new SessionCredentials(user, MQSettings.get(configs, "rocketmq.password", "")));
    }

    /**
     * The key is the message's keys string and the body is decoded as UTF-8, matching how
     * message() encodes them.
     */
    static KeyValue<String, String> read(MessageExt message) {
        return new KeyValue<>(message.getKeys(), new String(message.getBody(), StandardCharsets.UTF_8));
    }

    /**
     * Started in the constructor, so send can use the client directly; the manager shares one
     * instance among all senders with the same key.
     */
    class RocketmqProducer implements Producer<KeyValue<String, T>> {
        final Map configs;
        DefaultMQProducer producer;

        RocketmqProducer(Map configs) {
            this.configs = configs;
            start();
        }

        /**
         * A null value becomes an empty body, any other value its toString() in UTF-8. Header
         * bytes are decoded as UTF-8 because RocketMQ user properties are strings.
         */
        private Message message(String topic, KeyValue<String, T> msg, Map<String, byte[]> headermap) {
            Object value = msg.getValue();
            Message message = new Message(topic, value == null ? new byte[0] : value.toString().getBytes(StandardCharsets.UTF_8));
            if (msg.getKey() != null)
                message.setKeys(msg.getKey());
            if (headermap != null) {
                for (Map.Entry<String, byte[]> en : headermap.entrySet())
                    message.putUserProperty(en.getKey(), new String(en.getValue(), StandardCharsets.UTF_8));
            }
            return message;
        }

        /**
         * Synchronous send that waits for the broker's result; any failure is thrown as
         * AppException.
         */
        @Override
        public void send(String topic, KeyValue<String, T> msg) {
            try {
                producer.send(message(topic, msg, null));
            } catch (Exception e) {
                throw new AppException(e);
            }
        }

        /**
         * Without a callback the send is synchronous and failures are thrown; with one it is
         * asynchronous, and the callback gets the SendResult or the exception, including an error
         * raised before the send starts.
         */
        @Override
        public void send(String topic, KeyValue<String, T> msg, Map<String, byte[]> headermap, CallBack call) {
            if (call == null) {
                try {
                    producer.send(message(topic, msg, headermap));
                } catch (Exception e) {
                    throw new AppException(e);
                }
                return;
            }
            try {
                producer.send(message(topic, msg, headermap), new SendCallback() {
                    @Override
                    public void onSuccess(SendResult sendResult) {
                        call.call(sendResult);
                    }

                    @Override
                    public void onException(Throwable e) {
                        call.failure(e);
                    }
                });
            } catch (Exception e) {
                call.failure(e);
            }
        }

        /**
         * Builds the client only when none is held. A random instance name gives each producer its
         * own client instance, so producers of the same group in one process do not clash. The
         * field is set only after start succeeds, so a failed start leaves it null and the next
         * start() retries.
         */
        @Override
        public synchronized void start() {
            if (producer == null) {
                DefaultMQProducer p = new DefaultMQProducer(group(configs), rpcHook(configs));
                p.setNamesrvAddr(namesrvAddr(configs));
                p.setInstanceName("agp-" + GeneralUtil.javaUUID());
                try {
                    p.start();
                } catch (MQClientException e) {
                    throw new AppException("无法启动RocketMQ生产者:" + namesrvAddr(configs), e);
                }
                producer = p;
            }
        }

        @Override
        public boolean isRunning() {
            // True between start and close; the broker is not probed.
            return producer != null;
        }

        /**
         * After shutdown the field is cleared, so the next start() builds a new client.
         */
        @Override
        public synchronized void close() {
            if (producer != null)
                producer.shutdown();
            producer = null;
        }
    }

    /**
     * The constructor opens nothing; clients are built by the first callback subscription or the
     * first poll, and close() can be followed by either to build new ones.
     */
    class RocketmqConsumer implements Consumer {
        final Map configs;
        DefaultMQPushConsumer pushConsumer;
        DefaultLitePullConsumer pullConsumer;
        /**
         * Callbacks by topic; the push listener reads this at delivery time.
         */
        final Map<String, List<CallBack>> calls = new ConcurrentHashMap<>();
        final List<String> topics = new CopyOnWriteArrayList<>();
        /**
         * Messages the pull consumer returned while another topic was being polled, held by their
         * own topic.
         */
        final Map<String, List<KeyValue<String, String>>> pending = new ConcurrentHashMap<>();

        RocketmqConsumer(Map configs) {
            this.configs = configs;
        }

        @Override
        public void subscribe(List<String> list) {
            for (String topic : list) {
                if (!topics.contains(topic))
                    topics.add(topic);
            }
        }

        @Override
        public void subscribe(List<String> list, CallBack call) {
            for (String topic : list)
                subscribe(topic, call);
        }

        /**
         * Only the first callback for a topic touches the broker: it builds and starts the push
         * consumer subscribed to every tag ("*") of the topic, or adds the topic to the running
         * one. The callback list is put in calls before subscribing so the listener finds it from
         * the first delivery.
         */
        @Override
        public synchronized void subscribe(String topic, CallBack call) {
            List<CallBack> list = calls.get(topic);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                list.add(call);
                calls.put(topic, list);
                try {
                    if (pushConsumer == null) {
                        DefaultMQPushConsumer c = new DefaultMQPushConsumer(group(configs), rpcHook(configs), new AllocateMessageQueueAveragely());
                        c.setNamesrvAddr(namesrvAddr(configs));
                        c.setInstanceName("agp-" + GeneralUtil.javaUUID());
                        c.subscribe(topic, "*");
                        // Callbacks are looked up per message, so ones added later receive
                        // messages too and every callback on a topic receives each message. A
                        // callback exception goes to its failure(), and the batch is still
                        // reported consumed.
                        c.registerMessageListener((MessageListenerConcurrently) (msgs, context) -> {
                            for (MessageExt msg : msgs) {
                                List<KeyValue<String, String>> messages = Collections.singletonList(read(msg));
                                for (CallBack c1 : calls.getOrDefault(msg.getTopic(), Collections.emptyList())) {
                                    try {
                                        c1.call(messages);
                                    } catch (Exception e) {
                                        c1.failure(e);
                                    }
                                }
                            }
                            return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
                        });
                        // A client that fails to start is shut down before the error propagates,
                        // and the field stays null so the next subscription builds a fresh one.
                        try {
                            c.start();
                        } catch (MQClientException | IllegalStateException e) {
                            c.shutdown();
                            throw e;
                        }
                        pushConsumer = c;
                    } else {
                        pushConsumer.subscribe(topic, "*");
                    }
                } catch (MQClientException | IllegalStateException e) {
                    // Removing the entry on failure means a retry of the same topic takes the
                    // broker path again.
                    calls.remove(topic);
                    throw new AppException("无法订阅RocketMQ:" + namesrvAddr(configs), e);
                }
            }
            // Later callbacks are only appended, and a duplicate is ignored; the first one is
            // already in the list, so it is not added twice.
            if (!list.contains(call))
                list.add(call);
        }

        @Override
        public boolean unSubscribe() {
            for (String topic : new ArrayList<>(calls.keySet()))
                unSubscribe(topic);
            topics.clear();
            return true;
        }

        /**
         * Removes the topic from polling and callbacks; the push consumer is told to unsubscribe
         * only if the topic had callbacks, and it keeps running even with no topics left.
         */
        @Override
        public synchronized boolean unSubscribe(String topic) {
            topics.remove(topic);
            if (calls.remove(topic) != null && pushConsumer != null)
                pushConsumer.unsubscribe(topic);
            return true;
        }

        /**
         * Removing the last callback unsubscribes the whole topic, which also drops it from
         * polling.
         */
        @Override
        public boolean unSubscribe(String topic, CallBack call) {
            List<CallBack> list = calls.get(topic);
            if (list != null) {
                list.remove(call);
                if (list.isEmpty())
                    unSubscribe(topic);
            }
            return true;
        }

        /**
         * Splits the time evenly over the polled topics, e.g. 1000 ms over 4 gives 250 ms each;
         * iterating the copy-on-write list sees a snapshot, so concurrent unsubscribes do not
         * disturb the loop.
         */
        @Override
        public List poll(long durationInMillis) {
            List result = new ArrayList();
            for (String topic : topics)
                result.addAll(poll(topic, durationInMillis / Math.max(1, topics.size())));
            return result;
        }

        @Override
        public synchronized List poll(String topic, long durationInMillis) {
            if (topic == null)
                return poll(durationInMillis);
            List<KeyValue<String, String>> result = new ArrayList<>();
            // Messages parked by earlier polls of other topics come first, ahead of anything
            // pulled now.
            List<KeyValue<String, String>> held = pending.remove(topic);
            if (held != null)
                result.addAll(held);
            try {
                // The pull consumer is created by the first poll and each polled topic joins its
                // subscription, so one client serves every polled topic.
                if (pullConsumer == null) {
                    DefaultLitePullConsumer c = new DefaultLitePullConsumer(group(configs), rpcHook(configs));
                    c.setNamesrvAddr(namesrvAddr(configs));
                    c.setInstanceName("agp-" + GeneralUtil.javaUUID());
                    c.subscribe(topic, "*");
                    c.start();
                    pullConsumer = c;
                } else {
                    pullConsumer.subscribe(topic, "*");
                }
                // The duration is raised to at least 1 ms. One poll may return messages of any
                // subscribed topic: polling A with a batch of two A and one B returns the two, and
                // the B message is returned by the next poll of B.
                for (MessageExt msg : pullConsumer.poll(Math.max(durationInMillis, 1))) {
                    if (topic.equals(msg.getTopic()))
                        result.add(read(msg));
                    else
                        pending.computeIfAbsent(msg.getTopic(), k -> new ArrayList<>()).add(read(msg));
                }
            } catch (MQClientException e) {
                throw new AppException(e);
            }
            return result;
        }

        /**
         * Duration 0 becomes a 1 ms pull; the list, possibly empty, goes to the callback and
         * failures go to failure().
         */
        @Override
        public void poll(String topic, CallBack call) {
            try {
                call.call(poll(topic, 0));
            } catch (Exception e) {
                call.failure(e);
            }
        }

        /**
         * Nothing to start: clients are created on first use.
         */
        @Override
        public void start() {
        }

        /**
         * Reports running regardless of whether any client exists.
         */
        @Override
        public boolean isRunning() {
            return true;
        }

        /**
         * Clears callbacks and shuts down both clients but keeps the polled topics and pending
         * messages, so a later poll or subscribe builds new clients for them.
         */
        @Override
        public synchronized void close() {
            calls.clear();
            if (pushConsumer != null)
                pushConsumer.shutdown();
            if (pullConsumer != null)
                pullConsumer.shutdown();
            pushConsumer = null;
            pullConsumer = null;
        }
    }

    /**
     * Both emptiness checks throw, as no queue-depth query is made.
     */
    @Override
    public Boolean isEmpty() {
        throw SysException.unsupportedProvd();
    }

    @Override
    public Boolean isEmpty(String topic) {
        throw SysException.unsupportedProvd();
    }

    @Override
    public Producer<KeyValue<String, T>> createProducer(Map configs) {
        String key = namesrvAddr(configs) + "|" + group(configs) + "|" + MQSettings.get(configs, "rocketmq.username", "");
        RocketmqProducer producer = producers.computeIfAbsent(key, k -> new RocketmqProducer(configs));
        producer.start();
        return producer;
    }

    /**
     * A new consumer for every call; it opens no client until it is used.
     */
    @Override
    public Consumer createConsumer(Map configs) {
        return new RocketmqConsumer(configs);
    }
}
