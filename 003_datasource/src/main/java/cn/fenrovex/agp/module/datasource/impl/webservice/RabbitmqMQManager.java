/*
 * Adapts RabbitMQ to the platform's MQ manager. createProducer hands out one cached producer per
 * broker account, and createConsumer builds a new consumer; each opens its own auto-recovering
 * connection and a single channel in its constructor through connect. Every publish, subscribe,
 * poll and emptiness check first declares the topic's durable queue, so either side may touch a
 * topic first. Values travel as UTF-8 text with the key in a header and come back as KeyValue
 * pairs of key and body text. Channel calls run while holding the lock of the producer or consumer
 * that owns the channel, and isEmpty takes the consumer's lock too.
 */
package cn.fenrovex.agp.module.datasource.impl.webservice;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.core.mq.BaseMQManager;
import cn.fenrovex.agp.platform.core.mq.CallBack;
import cn.fenrovex.agp.platform.core.mq.Consumer;
import cn.fenrovex.agp.platform.core.mq.Producer;
import cn.fenrovex.agp.platform.utils.KeyValue;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * RabbitMQ (AMQP 0-9-1) for MQCaller and the MQ background servers. A topic is a durable queue of
 * that name, reached through the default exchange; the message key travels in the header "key".
 * Connection keys: rabbitmq.host (127.0.0.1), rabbitmq.port (5672), rabbitmq.username and
 * rabbitmq.password (guest), rabbitmq.virtualHost (/); each falls back to the setting of the same
 * name.
 */
@Component("rabbitmqMQManager")
public class RabbitmqMQManager<T> extends BaseMQManager<KeyValue<String, T>> {

    private static final Logger LOG = LoggerFactory.getLogger(RabbitmqMQManager.class);
    private static final String KEY_HEADER = "key";

    /**
     * Producers by connection: MQCaller asks for one on every send, and each holds a connection.
     */
    private final Map<String, RabbitmqProducer> producers = new ConcurrentHashMap<>();

    /**
     * Reads each setting through MQSettings with defaults for a local broker and guest account,
     * then opens a named connection. Automatic recovery lets the client reconnect and restore
     * channels and consumers after a network failure. A connect failure becomes an AppException
     * naming host and port; a non-numeric port fails in parseInt before any connect.
     */
    static Connection connect(Map configs) {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(MQSettings.get(configs, "rabbitmq.host", "127.0.0.1"));
        factory.setPort(Integer.parseInt(MQSettings.get(configs, "rabbitmq.port", "5672")));
        factory.setUsername(MQSettings.get(configs, "rabbitmq.username", "guest"));
        factory.setPassword(MQSettings.get(configs, "rabbitmq.password", "guest"));
        factory.setVirtualHost(MQSettings.get(configs, "rabbitmq.virtualHost", "/"));
        factory.setAutomaticRecoveryEnabled(true);
        try {
            return factory.newConnection("agp");
        } catch (Exception e) {
            throw new AppException("无法连接RabbitMQ:" + factory.getHost() + ":" + factory.getPort(), e);
        }
    }

    /**
     * Declares the queue durable, not exclusive and not auto-deleted, with no arguments;
     * redeclaring an existing queue with the same properties has no effect, so callers repeat it
     * before every use instead of tracking which queues exist.
     */
    static void declare(Channel channel, String topic) throws java.io.IOException {
        channel.queueDeclare(topic, true, false, false, null);
    }

    /**
     * Null stays null, so an absent key or value is not turned into the text "null".
     */
    static String text(Object value) {
        return value == null ? null : value.toString();
    }

    /**
     * Holds one connection and channel, opened by the constructor. The manager shares one instance
     * among all senders with the same connection key, so the four-argument send is synchronized to
     * keep concurrent publishes from interleaving on the channel.
     */
    class RabbitmqProducer implements Producer<KeyValue<String, T>> {
        final Map configs;
        Connection connection;
        Channel channel;

        RabbitmqProducer(Map configs) {
            this.configs = configs;
            start();
        }

        @Override
        public void send(String topic, KeyValue<String, T> msg) {
            send(topic, msg, null, null);
        }

        /**
         * Caller headers are copied into the AMQP header table, and the key header is put last, so
         * a caller header named "key" is replaced whenever the message has a key. With a callback,
         * success reports the topic and any failure goes to failure(); without one, failures are
         * thrown as AppException.
         */
        @Override
        public synchronized void send(String topic, KeyValue<String, T> msg, Map<String, byte[]> headermap, CallBack call) {
            try {
                Map<String, Object> headers = new HashMap<>();
                if (headermap != null)
                    headers.putAll(headermap);
                if (msg.getKey() != null)
                    headers.put(KEY_HEADER, msg.getKey());
                AMQP.BasicProperties props = new AMQP.BasicProperties.Builder()
                        .contentType("text/plain").contentEncoding("utf-8").deliveryMode(2).headers(headers).build();
                // Delivery mode 2 in the properties above marks the message persistent, which
                // together with the durable queue lets it outlive a broker restart.
                declare(channel, topic);
                String body = text(msg.getValue());
                // The default exchange "" routes by queue name, so the topic string as routing key
                // delivers straight into that queue; a null value is sent as an empty body.
                channel.basicPublish("", topic, props, body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
                if (call != null)
                    call.call(topic);
            } catch (Exception e) {
                if (call == null)
                    throw new AppException(e);
                call.failure(e);
            }
        }

        /**
         * Opens a connection only when none is held, so the start() that createProducer calls on
         * every request costs nothing for a live producer; after close() clears the field, the
         * next start reconnects and opens a new channel.
         */
        @Override
        public synchronized void start() {
            if (connection == null) {
                connection = connect(configs);
                try {
                    channel = connection.createChannel();
                } catch (Exception e) {
                    throw new AppException(e);
                }
            }
        }

        @Override
        public boolean isRunning() {
            // False after close() and whenever the client reports the connection closed.
            return connection != null && connection.isOpen();
        }

        /**
         * Closing the connection also closes its channel.
         */
        @Override
        public synchronized void close() throws Exception {
            if (connection != null && connection.isOpen())
                connection.close();
            connection = null;
        }
    }

    /**
     * Two independent modes: subscribe(list) only records topics for the poll methods, while
     * subscribe(topic, call) starts a push delivery for each callback and keeps its consumer tag
     * so it can be cancelled later.
     */
    class RabbitmqConsumer implements Consumer {
        final Map configs;
        Connection connection;
        Channel channel;
        final List<String> topics = new ArrayList<>();
        /**
         * Consumer tag of each subscribed callback, by topic.
         */
        final Map<String, Map<CallBack, String>> tags = new ConcurrentHashMap<>();

        RabbitmqConsumer(Map configs) {
            this.configs = configs;
            start();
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
         * Each distinct callback on a topic gets its own broker consumer; subscribing the same
         * callback again returns at once. When several callbacks share a queue, RabbitMQ hands
         * each message to one of them in turn rather than copying it to all.
         */
        @Override
        public synchronized void subscribe(String topic, CallBack call) {
            Map<CallBack, String> calls = tags.computeIfAbsent(topic, k -> new ConcurrentHashMap<>());
            if (calls.containsKey(call))
                return;
            try {
                declare(channel, topic);
                // Auto-acknowledge (true) removes each message from the queue on delivery, whether
                // or not the callback succeeds. Each delivery is passed on as a one-element list,
                // exceptions from call() go to the callback's failure(), and the empty cancel
                // handler ignores broker-side cancellation.
                String tag = channel.basicConsume(topic, true, (consumerTag, delivery) -> {
                    Map<String, Object> headers = delivery.getProperties().getHeaders();
                    String key = headers == null ? null : text(headers.get(KEY_HEADER));
                    String body = new String(delivery.getBody(), StandardCharsets.UTF_8);
                    try {
                        call.call(Collections.singletonList(new KeyValue<>(key, body)));
                    } catch (Exception e) {
                        call.failure(e);
                    }
                }, consumerTag -> {
                });
                // The tag is stored only after basicConsume succeeds, so a failed subscribe leaves
                // the callback unregistered and a retry subscribes again.
                calls.put(call, tag);
            } catch (Exception e) {
                throw new AppException(e);
            }
        }

        @Override
        public boolean unSubscribe() {
            // The keys are copied first because unSubscribe(topic) removes entries from tags while
            // this loop runs.
            for (String topic : new ArrayList<>(tags.keySet()))
                unSubscribe(topic);
            topics.clear();
            return true;
        }

        @Override
        public boolean unSubscribe(String topic) {
            // Drops the topic from polling and cancels every callback consumer on it.
            topics.remove(topic);
            Map<CallBack, String> calls = tags.remove(topic);
            if (calls != null) {
                for (String tag : calls.values())
                    cancel(tag);
            }
            return true;
        }

        @Override
        public boolean unSubscribe(String topic, CallBack call) {
            // Cancels only this callback's consumer; the topic stays in tags and in the poll list.
            Map<CallBack, String> calls = tags.get(topic);
            String tag = calls == null ? null : calls.remove(call);
            if (tag != null)
                cancel(tag);
            return true;
        }

        /**
         * Failures are logged as warnings rather than thrown, so every unSubscribe reports true; a
         * closed channel is skipped because its consumers ended with it.
         */
        private synchronized void cancel(String tag) {
            try {
                if (channel != null && channel.isOpen())
                    channel.basicCancel(tag);
            } catch (Exception e) {
                LOG.warn("取消订阅失败", e);
            }
        }

        /**
         * Splits the time evenly over the recorded topics and concatenates their results, e.g.
         * 1000 ms over 3 topics gives each 333 ms; with no topics the result is empty.
         */
        @Override
        public List poll(long durationInMillis) {
            List result = new ArrayList();
            for (String topic : new ArrayList<>(topics))
                result.addAll(poll(topic, durationInMillis / Math.max(1, topics.size())));
            return result;
        }

        /**
         * The messages waiting in the topic's queue, waiting up to the given time for the first.
         */
        @Override
        public synchronized List poll(String topic, long durationInMillis) {
            // A null topic polls all recorded topics with the whole duration.
            if (topic == null)
                return poll(durationInMillis);
            List<KeyValue<String, String>> result = new ArrayList<>();
            long end = System.currentTimeMillis() + durationInMillis;
            try {
                declare(channel, topic);
                // The count read before the loop caps the batch: with 3 waiting, three basicGet
                // calls fill the list and it stops, leaving later arrivals for the next poll. With
                // 0 waiting, the first message arriving before the deadline ends the loop, since 1
                // >= 0.
                long waiting = channel.messageCount(topic);
                while (true) {
                    GetResponse response = channel.basicGet(topic, true);
                    if (response != null) {
                        Map<String, Object> headers = response.getProps().getHeaders();
                        result.add(new KeyValue<>(headers == null ? null : text(headers.get(KEY_HEADER)),
                                new String(response.getBody(), StandardCharsets.UTF_8)));
                        if (result.size() >= waiting)
                            break;
                        continue;
                    }
                    if (!result.isEmpty() || System.currentTimeMillis() >= end)
                        break;
                    // Retries an empty queue at most every 50 ms until the deadline; a zero
                    // duration gives exactly one basicGet.
                    Thread.sleep(Math.min(50, Math.max(1, end - System.currentTimeMillis())));
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns whatever was already taken, since those
                // messages are already acknowledged.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                throw new AppException(e);
            }
            return result;
        }

        /**
         * Takes only what is waiting now, with no wait, and hands the list, possibly empty, to the
         * callback; failures, including the AppException thrown by poll, go to failure().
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
         * Same lazy open as the producer: a no-op while a connection is held, a reconnect after
         * close().
         */
        @Override
        public synchronized void start() {
            if (connection == null) {
                connection = connect(configs);
                try {
                    channel = connection.createChannel();
                } catch (Exception e) {
                    throw new AppException(e);
                }
            }
        }

        @Override
        public boolean isRunning() {
            return connection != null && connection.isOpen();
        }

        @Override
        public synchronized void close() throws Exception {
            // Tags are dropped without basicCancel because closing the connection ends all
            // consumers on it.
            tags.clear();
            if (connection != null && connection.isOpen())
                connection.close();
            connection = null;
        }
    }

    /**
     * True only when every topic recorded by subscribe(list) has an empty queue; topics with only
     * callbacks are not checked, and with no recorded topics the result is true.
     */
    @Override
    public Boolean isEmpty() {
        for (String topic : ((RabbitmqConsumer) getConsumer()).topics) {
            if (!isEmpty(topic))
                return false;
        }
        return true;
    }

    @Override
    public Boolean isEmpty(String topic) {
        // Locks the consumer so the count query does not run on its channel while a poll or
        // subscribe is using it.
        RabbitmqConsumer consumer = (RabbitmqConsumer) getConsumer();
        synchronized (consumer) {
            try {
                declare(consumer.channel, topic);
                return consumer.channel.messageCount(topic) == 0;
            } catch (Exception e) {
                throw new AppException(e);
            }
        }
    }

    @Override
    public Producer<KeyValue<String, T>> createProducer(Map configs) {
        String key = MQSettings.get(configs, "rabbitmq.host", "127.0.0.1") + ":" + MQSettings.get(configs, "rabbitmq.port", "5672")
                + "|" + MQSettings.get(configs, "rabbitmq.username", "guest") + "|" + MQSettings.get(configs, "rabbitmq.virtualHost", "/");
        RabbitmqProducer producer = producers.computeIfAbsent(key, k -> new RabbitmqProducer(configs));
        producer.start();
        return producer;
    }

    @Override
    public Consumer createConsumer(Map configs) {
        // Consumers are not cached: each call opens a new connection.
        return new RabbitmqConsumer(configs);
    }
}
