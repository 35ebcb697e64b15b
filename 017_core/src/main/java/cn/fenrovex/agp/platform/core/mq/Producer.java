package cn.fenrovex.agp.platform.core.mq;

import java.util.Map;

/**
 * Sends messages to the topics of a queue.
 */
public interface Producer<T> {

    /**
     * No result or failure is reported to the caller.
     */
    void send(String topic, T msg);

    /**
     * Sends with headers; call is told the result (or the failure).
     */
    void send(String topic, T msg, Map<String, byte[]> headers, CallBack call);

    /**
     * Sends without headers; call gets the result.
     */
    default void send(String topic, T msg, CallBack call) {
        send(topic, msg, null, call);
    }

    void start();

    boolean isRunning();

    void close() throws Exception;
}
