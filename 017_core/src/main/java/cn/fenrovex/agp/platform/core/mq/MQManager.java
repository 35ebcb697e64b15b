package cn.fenrovex.agp.platform.core.mq;

import java.util.Map;

/**
 * A message queue: creates producers and consumers from a configuration.
 */
public interface MQManager {

    /**
     * Keeps the configuration that is later used to create producers and consumers.
     */
    void init(Map configs);

    Producer createProducer(Map configs);

    Consumer createConsumer(Map configs);
}
