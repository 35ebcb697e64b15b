/*
 * Connects MQ producers and consumers to an ActiveMQ broker over JMS. brokerUrl and connect turn a
 * configuration map into a started connection. Producers are cached per broker URL and user name,
 * while each createConsumer call opens a consumer with a connection of its own. A topic subscribed
 * with a callback gets a listener session that pushes messages to its callbacks; topics subscribed
 * without one are read on demand by poll through one shared session. isEmpty inspects queues with
 * a browser, without taking messages.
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
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.QueueBrowser;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.springframework.stereotype.Component;

/**
 * ActiveMQ (OpenWire, JMS) for MQCaller and the MQ background servers. A topic is a JMS queue of
 * that name; messages are text messages with the key in the property "key". Connection keys: url
 * (setting activemq.url, default tcp://127.0.0.1:61616), username and password (settings
 * activemq.username, activemq.password).
 */
@Component("activemqMQManager")
public class ActivemqMQManager<T> extends BaseMQManager<KeyValue<String, T>> {

    private static final Logger LOG = LoggerFactory.getLogger(ActivemqMQManager.class);
    private static final String KEY_PROPERTY = "key";

    /**
     * Producers by connection: MQCaller asks for one on every send, and each holds a connection.
     */
    private final Map<String, ActivemqProducer> producers = new ConcurrentHashMap<>();

    static String brokerUrl(Map configs) {
        String url = MQSettings.get(configs, "url", MQSettings.get(null, "activemq.url", "tcp://127.0.0.1:61616"));
        return url.startsWith("tcp://null") ? MQSettings.get(null, "activemq.url", "tcp://127.0.0.1:61616") : url;
    }

    static Connection connect(Map configs) {
        String url = brokerUrl(configs);
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(url);
        // Credentials are set only when a user name is found; the password then defaults to an
        // empty string.
        String user = MQSettings.get(configs, "username", MQSettings.get(null, "activemq.username", null));
        if (StringUtils.isNotBlank(user)) {
            factory.setUserName(user);
            factory.setPassword(MQSettings.get(configs, "password", MQSettings.get(null, "activemq.password", "")));
        }
        try {
            Connection connection = factory.createConnection();
            connection.start();
            return connection;
        } catch (JMSException e) {
            // A failure to connect surfaces as AppException naming the URL, so creating a producer
            // or consumer fails outright.
            throw new AppException("无法连接ActiveMQ:" + url, e);
        }
    }

    static KeyValue<String, String> read(Message message) throws JMSException {
        // A message that isn't a TextMessage yields a null body; one sent without the key property
        // yields a null key.
        String body = message instanceof TextMessage ? ((TextMessage) message).getText() : null;
        return new KeyValue<>(message.getStringProperty(KEY_PROPERTY), body);
    }

    /**
     * Holds one connection, one session and one producer with no fixed destination, so each send
     * names its own queue; the constructor connects at once.
     */
    class ActivemqProducer implements Producer<KeyValue<String, T>> {
        final Map configs;
        Connection connection;
        Session session;
        MessageProducer producer;

        ActivemqProducer(Map configs) {
            this.configs = configs;
            start();
        }

        @Override
        public void send(String topic, KeyValue<String, T> msg) {
            send(topic, msg, null, null);
        }

        @Override
        public synchronized void send(String topic, KeyValue<String, T> msg, Map<String, byte[]> headermap, CallBack call) {
            try {
                Object value = msg.getValue();
                TextMessage message = session.createTextMessage(value == null ? null : value.toString());
                if (msg.getKey() != null)
                    message.setStringProperty(KEY_PROPERTY, msg.getKey());
                // Header bytes are read as UTF-8 text and set as string properties after the key,
                // so a header named key replaces it.
                if (headermap != null) {
                    for (Map.Entry<String, byte[]> en : headermap.entrySet())
                        message.setStringProperty(en.getKey(), new String(en.getValue(), StandardCharsets.UTF_8));
                }
                producer.send(session.createQueue(topic), message);
                // With a callback, the callback receives the JMS message ID set by the send, and a
                // failure goes to call.failure instead of being thrown.
                if (call != null)
                    call.call(message.getJMSMessageID());
            } catch (Exception e) {
                if (call == null)
                    throw new AppException(e);
                call.failure(e);
            }
        }

        @Override
        public synchronized void start() {
            // Does nothing while a connection is held, so createProducer can call it on a cached
            // producer; after close it connects again and replaces session and producer.
            if (connection == null) {
                connection = connect(configs);
                try {
                    session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                    producer = session.createProducer(null);
                } catch (JMSException e) {
                    throw new AppException(e);
                }
            }
        }

        @Override
        public boolean isRunning() {
            return connection != null;
        }

        @Override
        public synchronized void close() throws Exception {
            if (connection != null)
                connection.close();
            connection = null;
        }
    }

    /**
     * Consumer over one connection opened by the constructor. Topics given to subscribe(list) are
     * only noted in topics for polling; a topic given with a callback gets a listener.
     */
    class ActivemqConsumer implements Consumer {
        final Map configs;
        Connection connection;
        /**
         * The callbacks of each subscribed topic, and the JMS consumer (with a session of its own)
         * that hands them the messages.
         */
        final Map<String, List<CallBack>> calls = new ConcurrentHashMap<>();
        final Map<String, Session> listeners = new ConcurrentHashMap<>();
        /**
         * Topics read by poll(duration) and by the manager's isEmpty(); callback subscriptions
         * aren't added here.
         */
        final List<String> topics = new CopyOnWriteArrayList<>();
        /**
         * Session shared by poll and isEmpty, created on first use; both are synchronized because
         * of it.
         */
        Session pollSession;

        ActivemqConsumer(Map configs) {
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

        @Override
        public synchronized void subscribe(String topic, CallBack call) {
            List<CallBack> list = calls.computeIfAbsent(topic, k -> new CopyOnWriteArrayList<>());
            if (!list.contains(call))
                list.add(call);
            // Only the first callback of a topic opens a session and consumer; later callbacks
            // join the list the running listener reads.
            if (listeners.containsKey(topic))
                return;
            try {
                Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                MessageConsumer consumer = session.createConsumer(session.createQueue(topic));
                // The listener looks up the callbacks at each delivery, so callbacks added or
                // removed later take effect; each gets a one-element list, and an exception from
                // one goes to its own failure without stopping the rest.
                consumer.setMessageListener(message -> {
                    List<KeyValue<String, String>> messages;
                    try {
                        messages = Collections.singletonList(read(message));
                    } catch (JMSException e) {
                        // A message that can't be read is logged and no callback sees it.
                        LOG.warn("消息读取失败", e);
                        return;
                    }
                    for (CallBack c : calls.getOrDefault(topic, Collections.emptyList())) {
                        try {
                            c.call(messages);
                        } catch (Exception e) {
                            c.failure(e);
                        }
                    }
                });
                listeners.put(topic, session);
            } catch (JMSException e) {
                throw new AppException(e);
            }
        }

        @Override
        public boolean unSubscribe() {
            for (String topic : new ArrayList<>(listeners.keySet()))
                unSubscribe(topic);
            topics.clear();
            return true;
        }

        @Override
        public synchronized boolean unSubscribe(String topic) {
            topics.remove(topic);
            calls.remove(topic);
            // Closing the session also closes the topic's JMS consumer, which ends its listener.
            Session session = listeners.remove(topic);
            if (session != null) {
                try {
                    session.close();
                } catch (JMSException e) {
                    LOG.warn("取消订阅失败", e);
                }
            }
            return true;
        }

        @Override
        public boolean unSubscribe(String topic, CallBack call) {
            List<CallBack> list = calls.get(topic);
            if (list != null) {
                list.remove(call);
                // Once its last callback goes, the topic is dropped altogether, listener session
                // included.
                if (list.isEmpty())
                    unSubscribe(topic);
            }
            return true;
        }

        @Override
        public List poll(long durationInMillis) {
            List result = new ArrayList();
            // The time is split evenly over the noted topics, e.g. 900 ms over 3 topics gives each
            // up to 300 ms; Math.max avoids dividing by zero, and with no topics the list stays
            // empty.
            for (String topic : topics)
                result.addAll(poll(topic, durationInMillis / Math.max(1, topics.size())));
            return result;
        }

        /**
         * The messages waiting in the topic's queue, waiting up to the given time for the first.
         */
        @Override
        public synchronized List poll(String topic, long durationInMillis) {
            if (topic == null)
                return poll(durationInMillis);
            List<KeyValue<String, String>> result = new ArrayList<>();
            try {
                if (pollSession == null)
                    pollSession = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                // A short-lived consumer is opened for this call and closed in finally, so none
                // stays attached to the queue between polls.
                MessageConsumer consumer = pollSession.createConsumer(pollSession.createQueue(topic));
                try {
                    // Waits up to the given time for the first message only, then takes just those
                    // at hand; zero or less doesn't wait. With AUTO_ACKNOWLEDGE each received
                    // message is taken off the queue.
                    Message message = durationInMillis > 0 ? consumer.receive(durationInMillis) : consumer.receiveNoWait();
                    while (message != null) {
                        result.add(read(message));
                        message = consumer.receiveNoWait();
                    }
                } finally {
                    consumer.close();
                }
            } catch (JMSException e) {
                throw new AppException(e);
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
            if (connection == null)
                connection = connect(configs);
        }

        @Override
        public boolean isRunning() {
            return connection != null;
        }

        /**
         * The listener and poll sessions are dropped by reference only; closing the connection
         * closes them as JMS defines. The noted topics stay.
         */
        @Override
        public synchronized void close() throws Exception {
            calls.clear();
            listeners.clear();
            pollSession = null;
            if (connection != null)
                connection.close();
            connection = null;
        }

        synchronized boolean isEmpty(String topic) {
            try {
                if (pollSession == null)
                    pollSession = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                // A QueueBrowser looks at the waiting messages without taking them off the queue.
                QueueBrowser browser = pollSession.createBrowser(pollSession.createQueue(topic));
                try {
                    Enumeration e = browser.getEnumeration();
                    return !e.hasMoreElements();
                } finally {
                    browser.close();
                }
            } catch (JMSException e) {
                throw new AppException(e);
            }
        }
    }

    @Override
    public Boolean isEmpty() {
        // Assumes the base manager's consumer is an ActivemqConsumer; only topics noted by
        // subscribe(list) are checked, so with none the answer is true.
        ActivemqConsumer consumer = (ActivemqConsumer) getConsumer();
        for (String topic : consumer.topics) {
            if (!consumer.isEmpty(topic))
                return false;
        }
        return true;
    }

    @Override
    public Boolean isEmpty(String topic) {
        return ((ActivemqConsumer) getConsumer()).isEmpty(topic);
    }

    @Override
    public Producer<KeyValue<String, T>> createProducer(Map configs) {
        String key = brokerUrl(configs) + "|" + MQSettings.get(configs, "username", MQSettings.get(null, "activemq.username", ""));
        ActivemqProducer producer = producers.computeIfAbsent(key, k -> new ActivemqProducer(configs));
        // Reconnects a cached producer that was closed; on a running one it does nothing.
        producer.start();
        return producer;
    }

    @Override
    public Consumer createConsumer(Map configs) {
        return new ActivemqConsumer(configs);
    }
}
