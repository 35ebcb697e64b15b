package cn.fenrovex.agp.platform.core.mq;

import java.util.Map;

/**
 * Base of a message queue manager: init keeps the configuration, and the manager's own producer
 * and consumer are created from it on first use.
 */
public abstract class BaseMQManager<T> implements MQManager {

    /**
     * Set by init and passed to createProducer and createConsumer on first use. It stays null if
     * init was never called.
     */
    private Map configs;
    private Producer<T> producer;
    private Consumer consumer;

    @Override
    public void init(Map configs) {
        this.configs = configs;
    }

    @Override
    public abstract Producer<T> createProducer(Map configs);

    @Override
    public abstract Consumer createConsumer(Map configs);

    /**
     * Whether no message waits in any topic.
     */
    public abstract Boolean isEmpty();

    /**
     * Whether no message waits in the topic.
     */
    public abstract Boolean isEmpty(String topic);

    /**
     * Synchronized so that concurrent first calls create only one producer. It is started only
     * when not already running. If createProducer gives null, null is returned and the next call
     * tries again.
     */
    protected synchronized Producer<T> getProducer() {
        if (producer == null) {
            producer = createProducer(configs);
            if (producer != null && !producer.isRunning())
                producer.start();
        }
        return producer;
    }

    /**
     * Same rules as getProducer: there is one lazily created consumer per manager.
     */
    protected synchronized Consumer getConsumer() {
        if (consumer == null) {
            consumer = createConsumer(configs);
            if (consumer != null && !consumer.isRunning())
                consumer.start();
        }
        return consumer;
    }

    public void send(String topic, T msg) {
        getProducer().send(topic, msg);
    }

    public void subscribe(String topic, CallBack call) {
        getConsumer().subscribe(topic, call);
    }
}
