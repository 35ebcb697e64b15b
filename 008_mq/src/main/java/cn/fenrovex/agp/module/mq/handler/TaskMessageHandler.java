package cn.fenrovex.agp.module.mq.handler;

import cn.fenrovex.agp.module.mq.server.IMessagePubSubProvider;
import cn.fenrovex.agp.module.mq.server.MessageEntryData;
import cn.fenrovex.agp.module.mq.server.MessagePubSubTopic;
import cn.fenrovex.agp.module.mq.server.TaskMessagePubSubTopic;
import cn.fenrovex.agp.service.model.mq.MessagePriority;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 任务消息队列，发送消息到AGPTaskMQ队列
 */
public abstract class TaskMessageHandler extends MessagePubSubHandler {

    /**
     * Queue name returned by getName and used by the name-routed PostMessage overloads.
     */
    public static final String QueueName = "AGPTaskMQ";
    /**
     * Volatile so the unlocked first check in Instance() sees a fully built queue.
     */
    private static volatile TaskMessageHandler messageQueue;
    /** 队列锁 */
    static final Object mlock = new Object();
    /**
     * Guards only first creation; mlock is not used by the code here.
     */
    private static final Lock lock = new ReentrantLock();
    /** 队列名称 */
    public String Name;
    /** 是否自动添加订阅者 */
    protected boolean AutoAddSubscriber;

    public static TaskMessageHandler Instance() {
        // Double-checked creation: at most one task queue even if several threads call first.
        if (messageQueue == null) {
            lock.lock();
            try {
                if (messageQueue == null) {
                    IMessagePubSubProvider QueueProvider = getQueueProvider();
                    messageQueue = QueueProvider.CreateTaskMessageQueue();
                }
            } finally {
                // Unlock is in a finally block; an exception while creating still releases the lock.
                lock.unlock();
            }
        }
        return messageQueue;
    }

    public String getName() {
        // Always "AGPTaskMQ", independent of the shadowing Name field.
        return QueueName;
    }

    /**
     * 是否自动添加订阅者
     */
    public boolean isAutoAddSubscriber() {
        // Always true; the AutoAddSubscriber field here is not consulted.
        return true;
    }

    // 创建主题
    @Override
    protected MessagePubSubTopic OnCreateTopic(String topic, List<INameValueObject> options) {
        // Narrows topic creation so every topic of a task queue is a TaskMessagePubSubTopic.
        return OnCreateTaskTopic(topic, options);
    }

    // 创建主题
    protected abstract TaskMessagePubSubTopic OnCreateTaskTopic(String topic, List<INameValueObject> options);

    /**
     * 发布消息
     */
    public static void PostMessage(MessageEntryData message) {
        // Goes through the singleton; messages whose queue name differs from the base Name are
        // dropped by Publish.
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
        // Routed by name through the default provider's GetQueue, not Instance(), so it may reach
        // a different object than the singleton.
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
}
