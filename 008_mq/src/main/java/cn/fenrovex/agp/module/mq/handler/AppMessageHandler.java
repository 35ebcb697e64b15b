package cn.fenrovex.agp.module.mq.handler;

import cn.fenrovex.agp.module.mq.server.IMessagePubSubProvider;
import cn.fenrovex.agp.module.mq.server.MessageEntryData;
import cn.fenrovex.agp.service.model.mq.MessagePriority;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 应用消息队列，发送消息到AGPAppMQ队列
 */
public abstract class AppMessageHandler extends MessagePubSubHandler {

    /**
     * Topic name constant; not used inside this class, so renaming it only affects outside callers
     * that publish or subscribe by it.
     */
    public static final String TopicResDataChanged = "APGMSG_SYSTEM_RESDATACHANGED";
    /** 队列名称 */
    public static final String QueueName = "AGPAppMQ";
    /**
     * Volatile so the double-checked read outside the lock sees a fully published instance from
     * another thread.
     */
    private static volatile AppMessageHandler messageQueue;
    /** 队列锁 */
    private static final Lock lock = new ReentrantLock();
    /**
     * This field and AutoAddSubscriber shadow the base class fields; base code reads its own Name
     * and AutoAddSubscriber, not these.
     */
    public String name;
    protected boolean AutoAddSubscriber;

    /** 实例化 */
    public static AppMessageHandler Instance() {
        // Double-checked creation: the first check skips the lock once the queue exists, the
        // second stops two threads that both saw null from each creating a queue.
        if (messageQueue == null) {
            lock.lock();
            try {
                if (messageQueue == null) {
                    IMessagePubSubProvider QueueProvider = getQueueProvider();
                    messageQueue = QueueProvider.CreateAppMessageQueue();
                }
            } finally {
                // Unlock is in a finally block, so an exception from the provider still releases
                // the lock for later first-time callers.
                lock.unlock();
            }
        }
        return messageQueue;
    }

    /**
     * 队列名称
     */
    public String getName() {
        // Always returns the constant "AGPAppMQ", whatever the name field holds.
        return QueueName;
    }

    /**
     * 是否自动添加订阅者
     */
    public boolean isAutoAddSubscriber() {
        // Always true regardless of the AutoAddSubscriber field.
        return true;
    }

    /**
     * 发布消息
     */
    public static void PostMessage(MessageEntryData message) {
        // Publishes straight to the singleton; Publish drops the message if its queue name is set
        // and differs from this queue's Name.
        Instance().Publish(message);
    }

    /**
     * 发布消息
     *
     * @param appId
     *            应用标识
     * @param topic
     *            消息主题
     * @param priority
     *            消息优先级
     * @param data
     *            消息数据
     */
    public static void PostMessage(String appId, String topic, MessagePriority priority, String data) {
        // Routes by name through GetQueue on the default provider, not through Instance(), so the
        // queue used is whatever the provider returns for "AGPAppMQ".
        PostMessage(appId, QueueName, topic, priority, MessageEntryData.From(data));
    }

    /**
     * 发布消息
     *
     * @param appId
     *            应用标识
     * @param topic
     *            消息主题
     * @param priority
     *            消息优先级
     * @param data
     *            消息数据
     */
    public static void PostMessage(String appId, String topic, MessagePriority priority, Object data) {
        PostMessage(appId, QueueName, topic, priority, MessageEntryData.From(data));
    }

    /**
     * 发布消息
     *
     * @param appId
     *            应用标识
     * @param topic
     *            消息主题
     * @param data
     *            消息数据
     */
    public static void PostMessage(String appId, String topic, Object data) {
        // Priority defaults to Normal.
        PostMessage(appId, QueueName, topic, MessagePriority.Normal, MessageEntryData.From(data));
    }

    /**
     * 发布消息
     *
     * @param appId
     *            应用标识
     * @param topic
     *            消息主题
     * @param data
     *            消息数据
     */
    public static void PostMessage(String appId, String topic, String data) {
        PostMessage(appId, QueueName, topic, MessagePriority.Normal, MessageEntryData.From(data));
    }

    /**
     * 发布消息
     *
     * @param appId
     *            应用标识
     * @param queueName
     *            队列名
     * @param topic
     *            消息主题
     * @param data
     *            消息数据
     */
    public static void PostMessage(String appId, String queueName, String topic, Object data) {
        PostMessage(appId, queueName, topic, MessagePriority.Normal, MessageEntryData.From(data));
    }

    /**
     * 发布消息到客户端队列
     *
     * @param appId
     *            应用标识
     * @param topic
     *            消息主题
     * @param data
     *            消息数据
     */
    public static void PostClientMessage(String appId, String topic, Object data) {
        // Sends to the client queue by literal name; it must match ClientMessageHandler.QueueName.
        PostMessage(appId, "AGPClientMQ", topic, MessagePriority.Normal, MessageEntryData.From(data));
    }

}
