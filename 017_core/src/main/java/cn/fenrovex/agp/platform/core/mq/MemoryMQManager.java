/*
 * Keeps a message queue inside the process, built on maps shared by every producer and consumer
 * this manager creates. publish hands a message to each callback registered for its topic, running
 * each on a daemon worker thread, and queues the message only when the topic has none; the poll
 * methods drain those queues. Callbacks are listed twice: per topic for all consumers, which
 * publish reads, and per consumer, so that one consumer's unsubscribe takes back only what it
 * added. A consumer that subscribes a callback late first gets the messages already waiting for
 * that topic.
 */
package cn.fenrovex.agp.platform.core.mq;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Message queue inside the process. A message sent to a topic that has subscribed callbacks is
 * handed to each of them on a worker thread; otherwise it waits in the topic's queue to be polled.
 * All producers and consumers of one manager share its topics.
 */
public class MemoryMQManager<T> extends BaseMQManager<T> {

    /**
     * One unbounded queue per topic, created on first use by queue; messages land here only when
     * they are published while the topic has no callbacks.
     */
    private final Map<String, BlockingQueue<T>> queues = new ConcurrentHashMap<>();
    /**
     * Callbacks of all consumers per topic; the copy-on-write lists let publish iterate while
     * consumers subscribe or unsubscribe.
     */
    private final Map<String, List<CallBack>> callbacks = new ConcurrentHashMap<>();
    /**
     * Daemon threads, so pending deliveries do not keep the JVM alive; the cached pool grows with
     * the number of deliveries running at once.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "memory-mq");
        t.setDaemon(true);
        return t;
    });

    private BlockingQueue<T> queue(String topic) {
        // computeIfAbsent gives every caller the same queue for a topic, even when two threads ask
        // for a new one at once.
        return queues.computeIfAbsent(topic, k -> new LinkedBlockingQueue<>());
    }

    private void publish(String topic, T msg, CallBack result) {
        List<CallBack> calls = callbacks.get(topic);
        // Every registered callback gets the message (fan-out, not one of many); since each
        // delivery runs as its own task, the order between callbacks is not kept.
        if (calls != null && !calls.isEmpty()) {
            for (CallBack c : calls)
                dispatch(c, msg);
        } else {
            queue(topic).offer(msg);
        }
        // result is told the topic name right away, once deliveries are handed to the executor,
        // not when the callbacks have finished.
        if (result != null)
            result.call(topic);
    }

    private void dispatch(CallBack call, Object msg) {
        executor.execute(() -> {
            try {
                call.call(msg);
            } catch (Throwable t) {
                // Any throwable of the callback, errors included, goes to that same callback's
                // failure instead of ending the worker thread.
                call.failure(t);
            }
        });
    }

    @Override
    public Producer<T> createProducer(Map configs) {
        // configs is not used; every producer and consumer works on this manager's shared maps.
        return new MemoryProducer();
    }

    @Override
    public Consumer createConsumer(Map configs) {
        return new MemoryConsumer();
    }

    @Override
    public Boolean isEmpty() {
        // Only queued messages count; messages handed to callbacks are never held in a queue.
        for (BlockingQueue<T> q : queues.values()) {
            if (!q.isEmpty())
                return false;
        }
        return true;
    }

    @Override
    public Boolean isEmpty(String topic) {
        BlockingQueue<T> q = queues.get(topic);
        // Uses get rather than queue, so asking about an unknown topic creates no queue and
        // answers true.
        return q == null || q.isEmpty();
    }

    class MemoryProducer implements Producer<T> {
        /**
         * Only reported by isRunning; start and close just flip it.
         */
        private volatile boolean running = true;

        @Override
        public void send(String topic, T msg) {
            publish(topic, msg, null);
        }

        @Override
        public void send(String topic, T msg, Map<String, byte[]> headers, CallBack call) {
            publish(topic, msg, call);
        }

        @Override
        public void start() {
            running = true;
        }

        @Override
        public boolean isRunning() {
            return running;
        }

        @Override
        public void close() {
            running = false;
        }
    }

    class MemoryConsumer implements Consumer {
        private volatile boolean running = true;
        /**
         * Topics drained by poll(long); subscribing a callback to a topic also adds it here.
         */
        private final Set<String> topics = ConcurrentHashMap.newKeySet();
        /**
         * This consumer's own callbacks per topic, used to take exactly those back out of the
         * shared callbacks map.
         */
        private final Map<String, List<CallBack>> own = new ConcurrentHashMap<>();

        @Override
        public void subscribe(List<String> list) {
            // Registers topics for polling only; no callback is added, so messages to these topics
            // still queue unless another consumer has callbacks there.
            topics.addAll(list);
        }

        @Override
        public void subscribe(List<String> list, CallBack call) {
            for (String topic : list)
                subscribe(topic, call);
        }

        @Override
        public void subscribe(String topic, CallBack call) {
            topics.add(topic);
            List<CallBack> mine = own.computeIfAbsent(topic, k -> new CopyOnWriteArrayList<>());
            // A callback this consumer already subscribed to the topic is ignored, so it is not
            // handed each message twice.
            if (mine.contains(call))
                return;
            mine.add(call);
            // Registering before draining means messages published from now on go to the callback
            // rather than the queue, and the drain below collects the ones that came earlier.
            callbacks.computeIfAbsent(topic, k -> new CopyOnWriteArrayList<>()).add(call);
            // messages that waited for a subscriber go to it now
            List<T> waiting = new ArrayList<>();
            queue(topic).drainTo(waiting);
            for (T msg : waiting)
                dispatch(call, msg);
        }

        @Override
        public boolean unSubscribe() {
            // Iterates over a snapshot because unSubscribe(topic) removes entries from topics.
            for (String topic : new ArrayList<>(topics))
                unSubscribe(topic);
            return true;
        }

        @Override
        public boolean unSubscribe(String topic) {
            topics.remove(topic);
            List<CallBack> mine = own.remove(topic);
            List<CallBack> all = callbacks.get(topic);
            // Callbacks of other consumers stay; once the topic's list is empty, publish goes back
            // to queuing its messages.
            if (mine != null && all != null)
                all.removeAll(mine);
            return true;
        }

        @Override
        public boolean unSubscribe(String topic, CallBack call) {
            // Unlike unSubscribe(topic), this leaves the topic in topics, so poll(long) still
            // drains it.
            List<CallBack> mine = own.get(topic);
            if (mine != null)
                mine.remove(call);
            List<CallBack> all = callbacks.get(topic);
            if (all != null)
                all.remove(call);
            return true;
        }

        @Override
        public List poll(long durationInMillis) {
            List<T> result = new ArrayList<>();
            long end = System.currentTimeMillis() + durationInMillis;
            // Drains all polled topics, then retries at most every 50 ms until something arrives,
            // the consumer is closed, the thread is interrupted or time runs out; 120 ms, for
            // example, checks at about 0, 50, 100 and 120 ms. A zero or negative duration still
            // makes one pass, then sleeps 1 ms.
            do {
                for (String topic : topics)
                    queue(topic).drainTo(result);
                if (!result.isEmpty() || !running)
                    break;
                try {
                    // max(1, ...) keeps the sleep positive once end has passed; min(50, ...)
                    // bounds how late a new message is noticed.
                    Thread.sleep(Math.min(50, Math.max(1, end - System.currentTimeMillis())));
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and returns what was collected so far.
                    Thread.currentThread().interrupt();
                    break;
                }
            } while (System.currentTimeMillis() < end);
            return result;
        }

        @Override
        public List poll(String topic, long durationInMillis) {
            // A null topic means all polled topics, through the loop above.
            if (topic == null)
                return poll(durationInMillis);
            List<T> result = new ArrayList<>();
            BlockingQueue<T> q = queue(topic);
            try {
                // Waits up to the duration for a first message (a negative duration counts as
                // zero), then takes whatever else is waiting without waiting again.
                T first = q.poll(Math.max(durationInMillis, 0), TimeUnit.MILLISECONDS);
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
                List<T> result = new ArrayList<>();
                queue(topic).drainTo(result);
                // Does not wait: the callback gets a list, empty when nothing was queued, and an
                // exception from call goes to failure.
                call.call(result);
            } catch (Exception e) {
                call.failure(e);
            }
        }

        @Override
        public void start() {
            running = true;
        }

        @Override
        public boolean isRunning() {
            return running;
        }

        @Override
        public void close() {
            // Callbacks are removed before running is cleared; a poll(long) loop in progress stops
            // at its next check.
            unSubscribe();
            running = false;
        }
    }
}
