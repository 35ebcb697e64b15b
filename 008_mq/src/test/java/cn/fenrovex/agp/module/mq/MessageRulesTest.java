/*
 * Tests message routing on thread-backed queues: a provider hands out named queues, topics
 * subscribe by name or by star, and a WinMessageSubscriber turns each message's receivers into
 * app, user or role deliveries. Recorder records those deliveries as strings in a blocking queue,
 * so the asynchronous tests can wait on them with poll timeouts. Further tests cover a queue setup
 * that fails and is retried, the byte form of message data, and the in-memory queue manager with
 * callbacks and polling consumers.
 */
package cn.fenrovex.agp.module.mq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.fenrovex.agp.module.mq.handler.MessagePubSubHandler;
import cn.fenrovex.agp.module.mq.handler.TaskMessageHandler;
import cn.fenrovex.agp.module.mq.server.IMessageSubscriber;
import cn.fenrovex.agp.module.mq.server.MessageEntryData;
import cn.fenrovex.agp.module.mq.server.MessagePubSubTopic;
import cn.fenrovex.agp.module.mq.win.ThreadMessagePubSubProvider;
import cn.fenrovex.agp.module.mq.win.WinMessageSubscriber;
import cn.fenrovex.agp.module.mq.win.pojo.ServiceEndPoint;
import cn.fenrovex.agp.platform.core.mq.CallBack;
import cn.fenrovex.agp.platform.core.mq.Consumer;
import cn.fenrovex.agp.platform.core.mq.MemoryMQManager;
import cn.fenrovex.agp.service.model.mq.MessageEntryReceiver;
import cn.fenrovex.agp.service.model.mq.MessageReceiverType;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The rules the message jobs rest on: topic routing and matching, the app filter, delivery by
 * receiver type, disposal, and the in-memory queue manager.
 */
class MessageRulesTest {

    /**
     * Each delivery is stored as kind:ids; the three overridden hooks are the only outputs the
     * assertions read.
     */
    static class Recorder extends WinMessageSubscriber {
        final BlockingQueue<String> got = new LinkedBlockingQueue<>();

        @Override
        public String Name() {
            return "recorder";
        }

        @Override
        protected void BoardCastAppMessage(String[] appIds, MessageEntryData m) {
            got.add("app:" + String.join(",", appIds));
        }

        @Override
        protected void UserAppMessage(String[] ids, MessageEntryData m) {
            got.add("user:" + String.join(",", ids));
        }

        @Override
        protected void RoleAppMessage(String[] ids, MessageEntryData m) {
            got.add("role:" + String.join(",", ids));
        }
    }

    private static MessageEntryReceiver receiver(MessageReceiverType type, String[] ids, String... appIds) {
        MessageEntryReceiver r = new MessageEntryReceiver();
        r.setReceiverType(type);
        r.setIds(ids);
        r.setAppIds(appIds);
        return r;
    }

    /**
     * The payload is fixed; with no receivers the message holds a null receiver array, not an
     * empty one.
     */
    private static MessageEntryData message(String appId, String topic, MessageEntryReceiver... receivers) {
        MessageEntryData m = MessageEntryData.From("x");
        m.setAppId(appId);
        m.setTopic(topic);
        m.setReciever(receivers.length == 0 ? null : receivers);
        return m;
    }

    @Test
    void threadQueuesRouteByTopicAndDropAfterDisposal() throws Exception {
        MessagePubSubHandler queue = new ThreadMessagePubSubProvider().getQueue("AGPClientMQ");
        assertEquals("AGPClientMQ", queue.Name);
        Recorder t1 = new Recorder();
        queue.Subscriber("t1", null, t1);

        // Of the three messages published here, only the first reaches t1: the second is on topic
        // t2, and the third names the queue AGPAppMQ although it goes through AGPClientMQ.
        queue.Publish(message("demo", "t1", receiver(MessageReceiverType.User, new String[] {"u1"})));
        queue.Publish(message("demo", "t2", receiver(MessageReceiverType.User, new String[] {"u2"})));
        MessageEntryData other = message("demo", "t1", receiver(MessageReceiverType.User, new String[] {"u3"}));
        other.setQueueName("AGPAppMQ");
        queue.Publish(other);
        // Delivery runs on another thread, so the test waits up to five seconds for the first
        // record, then 300 ms to show that no second record comes.
        assertEquals("user:u1", t1.got.poll(5, TimeUnit.SECONDS));
        assertNull(t1.got.poll(300, TimeUnit.MILLISECONDS));

        // This looks up the topic t1 that was registered above, so it can be disposed.
        MessagePubSubTopic topic = queue.Subscriber("t1", null);
        topic.Dispose();
        assertTrue(topic.IsDisposed);
        queue.Publish(message("demo", "t1", receiver(MessageReceiverType.User, new String[] {"u4"})));
        // After the topic and then the queue are disposed, lookups return null and neither later
        // message reaches the recorder.
        queue.Dispose();
        assertNull(queue.Subscriber("t1", null));
        queue.Publish(message("demo", "t1", receiver(MessageReceiverType.User, new String[] {"u5"})));
        assertNull(t1.got.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    void topicsMatchByNameOrStarAndFilterByTheSystemApp() {
        MessagePubSubHandler queue = new ThreadMessagePubSubProvider().getQueue("AGPAppMQ");
        MessagePubSubTopic named = queue.Subscriber("orders", null);
        MessagePubSubTopic star = queue.Subscriber("*", null);
        // A named topic matches only its own name; a star topic matches any topic but not a null
        // one.
        assertTrue(named.AllowHandleMessage(message("a1", "orders")));
        assertFalse(named.AllowHandleMessage(message("a1", "bills")));
        assertTrue(star.AllowHandleMessage(message("a1", "bills")));
        assertFalse(star.AllowHandleMessage(message("a1", null)));

        // With SystemAppId set, a message passes if it comes from that app or if one of its
        // receivers lists that app; the a2 message whose receiver names only a3 is filtered out.
        System.setProperty("SystemAppId", "a1");
        try {
            assertTrue(named.AllowHandleMessage(message("a1", "orders")));
            assertTrue(named.AllowHandleMessage(message("a2", "orders", receiver(MessageReceiverType.User, new String[] {"u"}, "a1"))));
            assertFalse(named.AllowHandleMessage(message("a2", "orders", receiver(MessageReceiverType.User, new String[] {"u"}, "a3"))));
        } finally {
            System.clearProperty("SystemAppId");
        }
    }

    @Test
    void subscribersDeliverByReceiverType() {
        Recorder r = new Recorder();
        // App receivers without ids go to their appIds (a2), and those with ids go to the ids
        // (a3); BroadCast goes to the message's own app a1, a User receiver without ids gives
        // nothing, and Role goes to r1,r2.
        r.Notify(message("a1", "t",
            receiver(MessageReceiverType.App, null, "a2"),
            receiver(MessageReceiverType.App, new String[] {"a3"}, "a2"),
            receiver(MessageReceiverType.BroadCast, null),
            receiver(MessageReceiverType.User, null, "a1"),
            receiver(MessageReceiverType.Role, new String[] {"r1", "r2"})));
        assertEquals(List.of("app:a2", "app:a3", "app:a1", "role:r1,r2"), new ArrayList<>(r.got));

        r.got.clear();
        // A message with no receivers is broadcast to its own app, unless setBroadcast(false) is
        // set, in which case it gives nothing.
        r.Notify(message("a1", "t"));
        MessageEntryData quiet = message("a1", "t");
        quiet.setBroadcast(false);
        r.Notify(quiet);
        assertEquals(List.of("app:a1"), new ArrayList<>(r.got));
    }

    @Test
    void aQueueSetupThatFailedIsTriedAgainAndDataReadsOnlyKnownClasses() throws Exception {
        // the task queue's bean is missing at first, then there
        boolean[] bean = {false};
        // The override returns null while the flag is off, so the first AGPTaskMQ setup fails. The
        // provider must not keep that failure, so the call after the flag flips builds the queue,
        // while the client queue already built comes back as the same object.
        ThreadMessagePubSubProvider provider = new ThreadMessagePubSubProvider() {
            @Override
            protected TaskMessageHandler OnCreateTaskMessageQueue(ServiceEndPoint endPoint) {
                return bean[0] ? new InnerTaskMessageHandler() : null;
            }
        };
        assertNull(provider.getQueue("AGPTaskMQ"));
        MessagePubSubHandler client = provider.getQueue("AGPClientMQ");
        bean[0] = true;
        assertNotNull(provider.getQueue("AGPTaskMQ"));
        assertSame(client, provider.getQueue("AGPClientMQ"));

        // A HashMap survives the byte round trip, but a URL, which is also serializable, reads
        // back as null.
        assertEquals(Map.of("a", 1), MessageEntryData.ByteToObject(MessageEntryData.ObjectToByte(new HashMap<>(Map.of("a", 1)))));
        assertNull(MessageEntryData.ByteToObject(MessageEntryData.ObjectToByte(new URL("http://example.test/"))));
    }

    @Test
    void memoryQueueKeepsMessagesUntilSubscribedOrPolled() throws Exception {
        // init is called before any send.
        MemoryMQManager<String> mq = new MemoryMQManager<>();
        mq.init(null);
        // A message sent before anyone subscribes stays queued and is handed over once a callback
        // subscribes.
        mq.send("a", "first");
        assertFalse(mq.isEmpty("a"));
        List<Object> got = new CopyOnWriteArrayList<>();
        CallBack call = got::add;
        mq.subscribe("a", call);
        mq.send("a", "second");
        // Waits at most 50 × 20 ms = 1 s for both callbacks to arrive from the delivery thread.
        for (int i = 0; i < 50 && got.size() < 2; i++)
            Thread.sleep(20);
        assertEquals(2, got.size());
        assertTrue(got.containsAll(List.of("first", "second")));
        assertTrue(mq.isEmpty());

        Consumer poller = mq.createConsumer(null);
        poller.subscribe(List.of("b"));
        mq.send("b", "polled");
        // The polling consumer subscribed to b before the send, so the message is waiting for its
        // poll.
        assertEquals(List.of("polled"), poller.poll(1000));
        Consumer other = mq.createConsumer(null);
        other.subscribe("a", arg -> got.add("other:" + arg));
        // Closing the consumer removes its callback, so "third" reaches only the first one; the
        // extra 100 ms gives a stray delivery time to show.
        other.close();
        mq.send("a", "third");
        for (int i = 0; i < 50 && got.size() < 3; i++)
            Thread.sleep(20);
        Thread.sleep(100);
        assertEquals(List.of("third"), got.subList(2, got.size()), "a closed consumer's callback no longer gets messages");
    }
}
