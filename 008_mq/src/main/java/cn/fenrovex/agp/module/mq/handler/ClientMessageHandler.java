package cn.fenrovex.agp.module.mq.handler;

import cn.fenrovex.agp.module.mq.server.IMessagePubSubProvider;
import cn.fenrovex.agp.module.mq.server.MessageEntryData;
import cn.fenrovex.agp.service.model.mq.MessagePriority;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 客户端消息队列，发送消息到AGPClientMQ队列
 */
public abstract class ClientMessageHandler extends MessagePubSubHandler {

    /**
     * Must equal the literal used by AppMessageHandler.PostClientMessage.
     */
    public static final String QueueName = "AGPClientMQ";
    /**
     * Volatile for the double-checked lock in Instance().
     */
    private static volatile ClientMessageHandler messageQueue;
    /** 队列锁 */
    final static Object mlock = new Object();
    /**
     * Guards only first creation; mlock is not used by the code here.
     */
    private static final Lock lock = new ReentrantLock();
    /**
     * Shadows base class fields; base logic uses its own Name and AutoAddSubscriber.
     */
    public String name;
    protected boolean AutoAddSubscriber;

    public static ClientMessageHandler Instance() {
        // Double-checked creation so at most one queue is made even under concurrent first calls.
        if (messageQueue == null) {
            lock.lock();
            try {
                if (messageQueue == null) {
                    IMessagePubSubProvider QueueProvider = getQueueProvider();
                    messageQueue = QueueProvider.CreateClientMessageQueue();
                }
            } finally {
                // In a finally block; the lock is released even if the provider throws.
                lock.unlock();
            }
        }
        return messageQueue;
    }

    public String getName() {
        // Always "AGPClientMQ" regardless of the name field.
        return QueueName;
    }

    /**
     * 是否自动添加订阅者
     */
    public boolean isAutoAddSubscriber() {
        // Always true, ignoring the AutoAddSubscriber field.
        return true;
    }

    /**
     * 发布消息
     */
    public static void PostMessage(MessageEntryData message) {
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
        // Looked up by name through the default provider, not via Instance().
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

}
