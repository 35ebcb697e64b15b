package cn.fenrovex.agp.module.mq.kafka;

import java.util.HashMap;
import java.util.Map;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;

/**
 * Creates the Kafka clients of KafkaMQManager from its configuration map (Kafka client settings
 * such as bootstrap.servers and group.id). Keys and values are text unless the configuration names
 * other (de)serializers; a consumer whose group has no committed offset starts at the earliest
 * message, since the queues subscribe a topic only after publishing to it.
 */
public class KafkaConnectionFactory {

    /**
     * Keys become strings, and entries with a null key or value are left out. The caller's map is
     * never changed.
     */
    private static Map<String, Object> copy(Map configs) {
        Map<String, Object> props = new HashMap<>();
        for (Object key : configs.keySet()) {
            Object value = configs.get(key);
            if (key != null && value != null)
                props.put(key.toString(), value);
        }
        return props;
    }

    public static <T> Producer<String, T> createProducer(Map configs) {
        Map<String, Object> props = copy(configs);
        // putIfAbsent lets configured serializers win; text is only the fallback.
        props.putIfAbsent(ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
        props.putIfAbsent(ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
        return new KafkaProducer<>(props);
    }

    public static org.apache.kafka.clients.consumer.KafkaConsumer<String, String> createKafkaConsumer(Map configs) {
        Map<String, Object> props = copy(configs);
        props.putIfAbsent(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
        props.putIfAbsent(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
        // This applies only when the group has no committed offset. A group that has one resumes
        // from it.
        props.putIfAbsent(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        return new org.apache.kafka.clients.consumer.KafkaConsumer<>(props);
    }
}
