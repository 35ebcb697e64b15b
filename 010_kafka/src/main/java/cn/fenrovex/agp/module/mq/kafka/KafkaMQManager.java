/*
 * Adapts the Kafka client producer and consumer to the platform's Producer and Consumer
 * interfaces, turning records into KeyValue pairs of key and value in both directions.
 * KafkaProducer wraps one client producer and reports the outcome of each send to an optional
 * CallBack. KafkaConsumer can be polled directly or given callbacks per topic. Callbacks are held
 * by SubscribePoolManager, whose background thread polls every registered topic through the same
 * client consumer and hands each topic's batch to a thread pool. In both wrappers close() discards
 * the client and start() rebuilds it from the stored configs, and isRunning() reports whether a
 * client is present.
 */
package cn.fenrovex.agp.module.mq.kafka;

import cn.fenrovex.agp.platform.core.app.SysException;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.mq.BaseMQManager;
import cn.fenrovex.agp.platform.core.mq.CallBack;
import cn.fenrovex.agp.platform.core.mq.Consumer;
import cn.fenrovex.agp.platform.core.mq.Producer;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.KeyValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.springframework.stereotype.Component;

@Component
public class KafkaMQManager<T> extends BaseMQManager<KeyValue<String, T>> {

    /**
     * Keeps the configs it was built with so that start() can create a new client producer after
     * close().
     */
    class KafkaProducer implements Producer<KeyValue<String, T>> {

        org.apache.kafka.clients.producer.Producer<String, T> producer;
        Map configs;

        public KafkaProducer(Map configs) {
            producer = KafkaConnectionFactory.createProducer(configs);
            this.configs = configs;
        }

        @Override
        public void send(String topic, KeyValue<String, T> msg) {
            // The message key becomes the record key, so records with equal keys are partitioned
            // alike; the returned future is discarded, so this overload never observes the
            // outcome.
            ProducerRecord<String, T> record = new ProducerRecord<>(topic, msg.getKey(), msg.getValue());
            producer.send(record);
        }

        @Override
        public void send(String topic, KeyValue<String, T> msg, Map<String, byte[]> headermap, CallBack call) {
            // The explicit null partition leaves partition choice to the client; headermap is
            // copied onto the record.
            ProducerRecord<String, T> record = new ProducerRecord<>(topic, null, msg.getKey(), msg.getValue());
            if (headermap != null) {
                for (Map.Entry<String, byte[]> h : headermap.entrySet()) {
                    record.headers().add(h.getKey(), h.getValue());
                }
            }

            // Runs on the client's completion: on success the RecordMetadata goes to call.call,
            // and on failure it goes to call.failure, or to the log when no callback was given.
            producer.send(record, (metadata, exception) -> {
                if (exception == null) {
                    if (call != null)
                        call.call(metadata);
                } else {
                    if (call != null) {
                        call.failure(exception);
                    } else {
                        Logger.warn(getClass(), "Producer template failure: {}", exception.getMessage(), exception);
                    }
                }
            });

        }

        @Override
        public void close() throws Exception {
            // After this, isRunning() is false and start() must be called before the next send.
            producer.close();
            producer = null;
        }

        @Override
        public void start() {
            // Only a closed producer is rebuilt; calling start() on a running one does nothing.
            if (producer == null) {
                producer = KafkaConnectionFactory.createProducer(configs);
            }
        }

        @Override
        public boolean isRunning() {
            return producer != null;
        }

    }

    class KafkaConsumer implements Consumer {

        /**
         * Poll timeout in milliseconds for the callback form of poll.
         */
        private static final int _timeout = 10000;
        Map configs;
        org.apache.kafka.clients.consumer.KafkaConsumer<String, String> consumer;
        SubscribePoolManager subscribePoolManager;

        @Override
        public void subscribe(List<String> topics) {
            // A Kafka subscribe replaces the previous subscription rather than adding to it.
            consumer.subscribe(topics);
        }

        @Override
        public boolean unSubscribe() {
            consumer.unsubscribe();
            return true;
        }

        @Override
        public List poll(long durationInMillis) {
            // A null topic keeps whatever subscription the client already has.
            return poll(null, durationInMillis);
        }

        public KafkaConsumer(Map configs) {
            consumer = KafkaConnectionFactory.createKafkaConsumer(configs);
            this.configs = configs;
        }

        @Override
        public List poll(String topic, long durationInMillis) {
            // A non-null topic replaces the subscription, so after subscribe(["a","b"]), poll("a",
            // ...) leaves only "a" subscribed.
            if (topic != null)
                consumer.subscribe(CollectionUtil.list(topic));
            ConsumerRecords<String, String> records = consumer.poll(durationInMillis);

            // Only key and value are kept; partition, offset and headers are dropped.
            List<KeyValue<String, String>> results = new ArrayList<KeyValue<String, String>>();
            for (ConsumerRecord<String, String> record : records) {
                results.add(new KeyValue<String, String>(record.key(), record.value()));
            }
            return results;
        }

        @Override
        public void poll(String topic, CallBack call) {
            if (topic != null)
                consumer.subscribe(CollectionUtil.list(topic));
            // Blocks for up to 10 seconds, and the callback is called even when the resulting list
            // is empty.
            ConsumerRecords<String, String> records = consumer.poll(_timeout);
            List<KeyValue<String, String>> results = new ArrayList<KeyValue<String, String>>();
            for (ConsumerRecord<String, String> record : records) {
                results.add(new KeyValue<String, String>(record.key(), record.value()));
            }
            // An exception thrown by the callback's call is passed to its own failure method
            // instead of propagating to the caller.
            try {
                call.call(results);
            } catch (Exception ee) {
                call.failure(ee);
            }
        }

        @Override
        public void subscribe(List<String> topics, CallBack call) {
            // The pool manager is created on first callback subscription, and addCall starts its
            // polling thread.
            if (subscribePoolManager == null) {
                subscribePoolManager = new SubscribePoolManager(this);
            }
            for (String topic : topics) {
                subscribePoolManager.addCall(topic, call);
            }
        }

        @Override
        public void subscribe(String topic, CallBack call) {
            if (subscribePoolManager == null) {
                subscribePoolManager = new SubscribePoolManager(this);
            }
            subscribePoolManager.addCall(topic, call);
        }

        @Override
        public boolean unSubscribe(String topic, CallBack call) {
            // Does nothing when no callback was ever subscribed, and returns true either way.
            if (subscribePoolManager != null) {
                subscribePoolManager.delCall(topic, call);
            }
            return true;
        }

        @Override
        public boolean unSubscribe(String topic) {
            if (subscribePoolManager != null) {
                subscribePoolManager.delCall(topic);
            }
            return true;
        }

        @Override
        public boolean isRunning() {
            return consumer != null;
        }

        @Override
        public void close() throws Exception {
            // Stops the polling thread and waits for it to end before closing the client, so the
            // loop is not mid-poll on a consumer being closed.
            if (subscribePoolManager != null) {
                subscribePoolManager.close();
                subscribePoolManager.thread.join();
            }
            consumer.close();
            consumer = null;
        }

        @Override
        public void start() {
            // Rebuilding the client also restarts the polling thread if callbacks had been
            // registered before close().
            if (consumer == null) {
                consumer = KafkaConnectionFactory.createKafkaConsumer(configs);
                if (subscribePoolManager != null) {
                    subscribePoolManager.start();
                }
            }
        }

        public void commit() {
            // Commits asynchronously and waits for no result.
            consumer.commitAsync();
        }

        /**
         * Runs one background thread that polls all registered topics together and passes each
         * non-empty batch to every callback of that topic on a small pool.
         */
        class SubscribePoolManager {

            Consumer consumer;
            /**
             * Maps each topic to its callbacks and is created on the first addCall. It is a
             * concurrent map because the polling thread copies it while other threads add or
             * remove topics.
             */
            Map<String, List<CallBack>> topics;
            Thread thread;

            public SubscribePoolManager(Consumer consumer) {
                // Four core threads, up to ten threads, and a queue of ten tasks. A keep-alive of
                // 0 seconds lets threads beyond the core four end as soon as they are idle.
                executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(WORK_QUEUE_SIZE), handler);
                this.consumer = consumer;
            }

            public void close() {
                // The loop reads the flag only at the top of each pass, so it ends after the
                // current poll of up to 200 ms and its dispatch.
                thread.interrupt();
                interrupt = true;
            }

            public void start() {

                // Starts a new thread when there is none, when the old one has ended, or when it
                // was interrupted, and clears the flag so the new loop runs.
                if (thread == null || !thread.isAlive() || thread.isInterrupted()) {
                    thread = new Thread(subscribeThread, "kafka-subscribe");
                    interrupt = false;
                    thread.start();
                }
            }

            private static final int CORE_POOL_SIZE = 4;
            private static final int MAX_POOL_SIZE = 10;
            private static final int KEEP_ALIVE_TIME = 0;
            private static final int WORK_QUEUE_SIZE = 10;

            final ThreadPoolExecutor executor;

            // Tasks rejected by a full pool run on the polling thread
            final RejectedExecutionHandler handler = new RejectedExecutionHandler() {
                @Override
                public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                    r.run();
                }
            };

            /**
             * Registering the same callback twice for one topic keeps a single entry, because the
             * check and the add happen together under the lock on this manager.
             */
            public void addCall(String topic, CallBack c) {
                if (topics == null) {
                    topics = new ConcurrentHashMap<String, List<CallBack>>();
                }
                if (!topics.containsKey(topic)) {
                    topics.put(topic, new ArrayList<CallBack>());
                }
                synchronized (this) {
                    if (!topics.get(topic).contains(c))
                        topics.get(topic).add(c);
                }
                // The first registration starts the polling thread, and later ones do so only if
                // it has ended.
                if (thread == null || !thread.isAlive()) {
                    thread = new Thread(subscribeThread, "kafka-subscribe");
                    thread.start();
                }
            }

            public void delCall(String topic) {
                // Removing the topic changes the key set, so the next loop pass resubscribes
                // without it.
                topics.remove(topic);
            }

            public void delCall(String topic, CallBack c) {
                // The topic stays in the map even when its list becomes empty, so it stays
                // subscribed and its batches find no callback to dispatch to.
                if (topics.containsKey(topic))
                    topics.get(topic).remove(c);
            }

            /**
             * Volatile so that a close() call on another thread is seen by the polling loop.
             */
            volatile boolean interrupt = false;
            final Runnable subscribeThread = new Runnable() {
                @Override
                public void run() {

                    while (!interrupt) {
                        if (topics != null) {

                            // The copy fixes the topic set for this pass; topics added meanwhile
                            // are picked up on the next pass.
                            Map<String, List<CallBack>> snapshot = new HashMap<String, List<CallBack>>(topics);
                            if (snapshot.isEmpty())
                                continue;
                            // All topics are subscribed together and polled once for up to 200 ms;
                            // the subscription changes only when the set of topics changes.
                            if (!snapshot.keySet().equals(KafkaConsumer.this.consumer.subscription()))
                                KafkaConsumer.this.consumer.subscribe(new ArrayList<String>(snapshot.keySet()));
                            // Topics that arrive during this poll wait for the following pass.
                            ConsumerRecords<String, String> records = KafkaConsumer.this.consumer.poll(200);
                            for (Map.Entry<String, List<CallBack>> en : snapshot.entrySet()) {
                                List<KeyValue<String, String>> list = new ArrayList<KeyValue<String, String>>();
                                // Takes only this topic's records from the mixed batch.
                                for (ConsumerRecord<String, String> record : records.records(en.getKey())) {
                                    list.add(new KeyValue<String, String>(record.key(), record.value()));
                                }
                                if (list.isEmpty())
                                    continue;

                                for (CallBack cb : en.getValue()) {
                                    // Every callback of a topic receives the same list instance.
                                    // When the pool and its queue are full, the task runs on the
                                    // polling thread, so polling pauses until that callback
                                    // returns.
                                    executor.execute(new QueryThread(list, cb));
                                }
                            }
                        }
                    }
                }
            };

            /**
             * Delivers one batch to one callback and sends any exception from call to that
             * callback's failure method.
             */
            class QueryThread implements Runnable {

                Object message;
                CallBack call;

                public QueryThread(Object message, CallBack call) {
                    this.message = message;
                    this.call = call;
                }

                @Override
                public void run() {
                    try {
                        call.call(message);
                    } catch (Exception ee) {
                        call.failure(ee);
                    }
                }
            }

        }

    }


    public void subscribe(List<String> topics, CallBack call) {
        getConsumer().subscribe(topics, call);
    }

    @Override
    public Boolean isEmpty(String topic) {
        throw SysException.unsupportedProvd();
    }

    @Override
    public Boolean isEmpty() {
        throw SysException.unsupportedProvd();
    }

    @Override
    public Producer<KeyValue<String, T>> createProducer(Map configs) {
        if (configs == null)
            return null;
        return new KafkaProducer(configs);
    }

    @Override
    public Consumer createConsumer(Map configs) {
        if (configs == null)
            return null;
        return new KafkaConsumer(configs);
    }


}
