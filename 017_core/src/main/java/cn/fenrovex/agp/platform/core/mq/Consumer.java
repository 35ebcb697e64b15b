package cn.fenrovex.agp.platform.core.mq;

import java.util.List;

/**
 * Receives messages from the topics of a queue, by subscription (callbacks) or by polling.
 */
public interface Consumer {

    /**
     * Adds topics for polling only; no callback is registered.
     */
    void subscribe(List<String> topics);

    void subscribe(List<String> topics, CallBack call);

    void subscribe(String topic, CallBack call);

    /**
     * Drops every subscription of this consumer.
     */
    boolean unSubscribe();

    boolean unSubscribe(String topic);

    boolean unSubscribe(String topic, CallBack call);

    /**
     * Messages of the subscribed topics that arrive within the given time.
     */
    List poll(long durationInMillis);

    /**
     * Messages of the given topic only.
     */
    List poll(String topic, long durationInMillis);

    /**
     * Hands the waiting messages of a topic to call.
     */
    void poll(String topic, CallBack call);

    void start();

    boolean isRunning();

    void close() throws Exception;
}
