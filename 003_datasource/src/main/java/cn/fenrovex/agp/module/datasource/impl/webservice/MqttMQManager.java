/*
 * Connects MQ producers and consumers to an MQTT broker through the Paho client. serverUri and
 * connect turn a configuration map into a connected client with a clean session and automatic
 * reconnect. Producers are cached per server URI and user name, and each createConsumer call makes
 * a consumer with its own client. The consumer is its own client callback: messageArrived queues a
 * message for polling when its topic is polled and hands it to the topic's callbacks when it has
 * any. isEmpty only looks at those waiting queues.
 */
package cn.fenrovex.agp.module.datasource.impl.webservice;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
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
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.springframework.stereotype.Component;

/**
 * MQTT (3.1.1) for MQCaller and the MQ background servers. Messages are sent and subscribed with
 * QoS 1; a received message is handed on as a KeyValue of its topic and text. Connection keys: uri
 * ("host:port" or "tcp://host:port"; setting mqtt.uri, default tcp://127.0.0.1:1883), username
 * and password (settings mqtt.username, mqtt.password).
 */
@Component("mqttMQManager")
public class MqttMQManager<T> extends BaseMQManager<KeyValue<String, T>> {

    private static final Logger LOG = LoggerFactory.getLogger(MqttMQManager.class);
    private static final int QOS = 1;

    /**
     * Producers by connection: MQCaller asks for one on every send, and each holds a connection.
     */
    private final Map<String, MqttProducer> producers = new ConcurrentHashMap<>();

    static String serverUri(Map configs) {
        Object uri = configs == null ? null : configs.get("uri");
        String s = uri == null || StringUtils.isBlank(uri.toString()) ? null : uri.toString().trim();
        if (s == null || s.startsWith("null"))
            return MQSettings.get(null, "mqtt.uri", "tcp://127.0.0.1:1883");
        if (s.endsWith(":null"))
            s = s.substring(0, s.length() - 5) + ":1883";
        return s.contains("://") ? s : "tcp://" + s;
    }

    static MqttClient connect(Map configs, MqttCallbackExtended callback) {
        String uri = serverUri(configs);
        try {
            // The client id is agp- plus a new UUID, so clients of this process don't share an id,
            // which an MQTT broker answers by dropping the older connection; in-flight state is
            // kept in memory only.
            MqttClient client = new MqttClient(uri, "agp-" + GeneralUtil.javaUUID(), new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            // A clean session makes the broker forget subscriptions on reconnect, which the
            // consumer's connectComplete makes up for.
            options.setCleanSession(true);
            options.setAutomaticReconnect(true);
            String user = MQSettings.get(configs, "username", MQSettings.get(null, "mqtt.username", null));
            if (StringUtils.isNotBlank(user)) {
                options.setUserName(user);
                String password = MQSettings.get(configs, "password", MQSettings.get(null, "mqtt.password", ""));
                options.setPassword(password.toCharArray());
            }
            if (callback != null)
                client.setCallback(callback);
            try {
                client.connect(options);
            } catch (MqttException e) {
                // A client that fails to connect is closed before the error is rethrown, and the
                // outer catch wraps it as AppException naming the URI.
                try {
                    client.close();
                } catch (MqttException ignored) {
                }
                throw e;
            }
            return client;
        } catch (MqttException e) {
            throw new AppException("无法连接MQTT:" + uri, e);
        }
    }

    /**
     * Holds one client, connected by the constructor without a callback.
     */
    class MqttProducer implements Producer<KeyValue<String, T>> {
        final Map configs;
        MqttClient client;

        MqttProducer(Map configs) {
            this.configs = configs;
            start();
        }

        @Override
        public void send(String topic, KeyValue<String, T> msg) {
            send(topic, msg, null, null);
        }

        @Override
        public void send(String topic, KeyValue<String, T> msg, Map<String, byte[]> headermap, CallBack call) {
            Object value = msg.getValue();
            // Only the value travels, as UTF-8 text, with an empty payload for null; the message
            // key and headermap are not sent.
            MqttMessage message = new MqttMessage(value == null ? new byte[0] : value.toString().getBytes(StandardCharsets.UTF_8));
            message.setQos(QOS);
            try {
                client.publish(topic, message);
                // The callback receives the topic; without a callback a failure is thrown as
                // AppException instead of going to call.failure.
                if (call != null)
                    call.call(topic);
            } catch (Exception e) {
                if (call == null)
                    throw new AppException(e);
                call.failure(e);
            }
        }

        @Override
        public synchronized void start() {
            if (client == null)
                client = connect(configs, null);
        }

        @Override
        public boolean isRunning() {
            return client != null && client.isConnected();
        }

        @Override
        public synchronized void close() throws Exception {
            if (client != null) {
                // disconnect is only called on a connected client; close then ends the client for
                // good, so start builds a new one.
                if (client.isConnected())
                    client.disconnect();
                client.close();
            }
            client = null;
        }
    }

    /**
     * Consumer that is also its client's callback. A topic is subscribed at the broker once,
     * whether it has callbacks, a waiting queue or both; the broker subscription is dropped only
     * when neither remains.
     */
    class MqttConsumer implements Consumer, MqttCallbackExtended {
        final Map configs;
        MqttClient client;
        final Map<String, List<CallBack>> calls = new ConcurrentHashMap<>();
        /**
         * Messages of the topics subscribed without a callback, waiting to be polled.
         */
        final Map<String, BlockingQueue<KeyValue<String, String>>> waiting = new ConcurrentHashMap<>();

        MqttConsumer(Map configs) {
            this.configs = configs;
            start();
        }

        private void listen(String topic) {
            try {
                client.subscribe(topic, QOS);
            } catch (MqttException e) {
                throw new AppException(e);
            }
        }

        @Override
        public void subscribe(List<String> topics) {
            for (String topic : topics) {
                // putIfAbsent returns null only for a new queue, and listen is skipped when
                // callbacks already hold the broker subscription.
                if (waiting.putIfAbsent(topic, new LinkedBlockingQueue<>()) == null && !calls.containsKey(topic))
                    listen(topic);
            }
        }

        @Override
        public void subscribe(List<String> topics, CallBack call) {
            for (String topic : topics)
                subscribe(topic, call);
        }

        @Override
        public void subscribe(String topic, CallBack call) {
            List<CallBack> list = calls.get(topic);
            // The first callback of a topic subscribes it at the broker, unless a waiting queue
            // already did.
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                calls.put(topic, list);
                if (!waiting.containsKey(topic))
                    listen(topic);
            }
            if (!list.contains(call))
                list.add(call);
        }

        @Override
        public boolean unSubscribe() {
            List<String> topics = new ArrayList<>(calls.keySet());
            topics.addAll(waiting.keySet());
            for (String topic : topics)
                unSubscribe(topic);
            return true;
        }

        @Override
        public boolean unSubscribe(String topic) {
            calls.remove(topic);
            waiting.remove(topic);
            try {
                // When disconnected only the local entries go; a failure to unsubscribe is logged,
                // not thrown.
                if (client != null && client.isConnected())
                    client.unsubscribe(topic);
            } catch (MqttException e) {
                LOG.warn("取消订阅失败", e);
            }
            return true;
        }

        @Override
        public boolean unSubscribe(String topic, CallBack call) {
            List<CallBack> list = calls.get(topic);
            if (list != null) {
                list.remove(call);
                // A topic that is still polled keeps its broker subscription after its last
                // callback goes.
                if (list.isEmpty() && !waiting.containsKey(topic))
                    unSubscribe(topic);
            }
            return true;
        }

        @Override
        public List poll(long durationInMillis) {
            List result = new ArrayList();
            long end = System.currentTimeMillis() + durationInMillis;
            // Drains every waiting queue and returns once anything is there; otherwise sleeps
            // between 1 and 50 ms per round until the time is up, e.g. 120 ms gives rounds of 50,
            // 50 and about 20. With 0 it drains once, sleeps 1 ms and returns.
            do {
                for (BlockingQueue<KeyValue<String, String>> q : waiting.values())
                    q.drainTo(result);
                if (!result.isEmpty())
                    break;
                try {
                    Thread.sleep(Math.min(50, Math.max(1, end - System.currentTimeMillis())));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            } while (System.currentTimeMillis() < end);
            return result;
        }

        @Override
        public List poll(String topic, long durationInMillis) {
            if (topic == null)
                return poll(durationInMillis);
            // Starts polling the topic if it isn't yet, so a first poll sees only messages
            // arriving after it subscribes; from then on the queue keeps collecting between polls.
            subscribe(Collections.singletonList(topic));
            List<KeyValue<String, String>> result = new ArrayList<>();
            BlockingQueue<KeyValue<String, String>> q = waiting.get(topic);
            try {
                // Waits up to the given time (negative counts as zero) for the first message, then
                // drains whatever else is at hand.
                KeyValue<String, String> first = q.poll(Math.max(durationInMillis, 0), TimeUnit.MILLISECONDS);
                if (first != null) {
                    result.add(first);
                    q.drainTo(result);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return result;
        }

        @Override
        public void poll(String topic, CallBack call) {
            try {
                call.call(poll(topic, 0));
            } catch (Exception e) {
                call.failure(e);
            }
        }

        @Override
        public synchronized void start() {
            // Passes itself as callback, so messageArrived and connectComplete run on this
            // consumer.
            if (client == null)
                client = connect(configs, this);
        }

        @Override
        public boolean isRunning() {
            return client != null && client.isConnected();
        }

        @Override
        public synchronized void close() throws Exception {
            calls.clear();
            waiting.clear();
            if (client != null) {
                if (client.isConnected())
                    client.disconnect();
                client.close();
            }
            client = null;
        }

        /**
         * reconnect is false on the client's first connect, made by the constructor before any
         * subscription exists.
         */
        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            // a clean session forgets the subscriptions: take them up again (off the client's
            // callback thread, which must not wait for the broker)
            if (reconnect) {
                new Thread(() -> {
                    for (String topic : calls.keySet())
                        listen(topic);
                    // A topic with both callbacks and a queue was already taken up by the first
                    // loop.
                    for (String topic : waiting.keySet()) {
                        if (!calls.containsKey(topic))
                            listen(topic);
                    }
                }, "mqtt-resubscribe").start();
            }
        }

        @Override
        public void connectionLost(Throwable cause) {
            // Only logs; the automatic reconnect set in connect brings the client back and then
            // calls connectComplete.
            LOG.warn("MQTT连接断开", cause);
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            // Runs on the client's callback thread; the key of the handed-on KeyValue is the
            // topic, not a message key.
            KeyValue<String, String> kv = new KeyValue<>(topic, new String(message.getPayload(), StandardCharsets.UTF_8));
            BlockingQueue<KeyValue<String, String>> q = waiting.get(topic);
            // A message goes to the waiting queue and to the callbacks when the topic has both.
            if (q != null)
                q.offer(kv);
            List<CallBack> list = calls.get(topic);
            if (list != null) {
                for (CallBack call : list) {
                    // Each callback gets a one-element list; an exception goes to that callback's
                    // failure, so the rest still run and nothing escapes into the client.
                    try {
                        call.call(Collections.singletonList(kv));
                    } catch (Exception e) {
                        call.failure(e);
                    }
                }
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    }

    @Override
    public Boolean isEmpty() {
        // Assumes the base manager's consumer is an MqttConsumer; only waiting queues count, so
        // topics that have only callbacks never count as holding messages.
        MqttConsumer consumer = (MqttConsumer) getConsumer();
        for (BlockingQueue<KeyValue<String, String>> q : consumer.waiting.values()) {
            if (!q.isEmpty())
                return false;
        }
        return true;
    }

    @Override
    public Boolean isEmpty(String topic) {
        BlockingQueue<KeyValue<String, String>> q = ((MqttConsumer) getConsumer()).waiting.get(topic);
        return q == null || q.isEmpty();
    }

    @Override
    public Producer<KeyValue<String, T>> createProducer(Map configs) {
        String key = serverUri(configs) + "|" + MQSettings.get(configs, "username", MQSettings.get(null, "mqtt.username", ""));
        MqttProducer producer = producers.computeIfAbsent(key, k -> new MqttProducer(configs));
        producer.start();
        return producer;
    }

    @Override
    public Consumer createConsumer(Map configs) {
        return new MqttConsumer(configs);
    }
}
