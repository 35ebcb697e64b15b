/*
 * Base class for named publish/subscribe queues, plus static helpers that find a queue and post to
 * it. A provider is chosen by name and cached in a shared static map, and the provider hands out
 * queue instances by queue name. PostMessage stamps the app id, topic and priority on an entry,
 * looks up the queue and calls Publish. Publish filters the entry, then routes it to a per-topic
 * object held in the topics map. That object is made on first use by the subclass's OnCreateTopic,
 * then initialized and optionally bound to default subscribers; disposing the queue releases every
 * topic.
 */
package cn.fenrovex.agp.module.mq.handler;

import cn.fenrovex.agp.module.mq.server.IMessagePubSubProvider;
import cn.fenrovex.agp.module.mq.server.IMessageSubscriber;
import cn.fenrovex.agp.module.mq.server.MessageEntryData;
import cn.fenrovex.agp.module.mq.server.MessagePubSubDisposable;
import cn.fenrovex.agp.module.mq.server.MessagePubSubTopic;
import cn.fenrovex.agp.module.mq.server.MessageSubscriberAttribute;
import cn.fenrovex.agp.module.mq.win.UnionMessagePubSubProvider;
import cn.fenrovex.agp.module.mq.win.WinMessageQueueProvider;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.ioc.SpringUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.mq.MessagePriority;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 消息队列
 */
public abstract class MessagePubSubHandler extends MessagePubSubDisposable {
    /** 订阅者类型集合 */
    public final static List<MessageSubscriberAttribute> types = new ArrayList<MessageSubscriberAttribute>();

    /**
     * Takes the WinMessageQueueProvider bean straight from Spring rather than going through
     * getQueueProvider. It asks that bean to set up its default subscriber.
     */
    public static void EnsureMessageQueue() {
        IMessagePubSubProvider QueueProvider = SpringUtil.getBean(WinMessageQueueProvider.class);
        QueueProvider.EnsureDefaultSubscriber();
    }

    private static final String SettingIsPublicStr = "isPublic";

    /**
     * 配置项，是否公共队列
     *
     * @param dict
     *            配置字典
     * @return 获取配置中的是否公开队列设置，未配置则返回默认值
     */
    public static boolean SettingIsPublic(Map<String, Object> dict, boolean defaultValue) {
        // The stored value's toString is compared exactly and case-sensitively: only "true"/"1"
        // give true and only "false"/"0" give false. Anything else, such as "TRUE" or "yes", falls
        // through to defaultValue, as does a missing key; dict itself must not be null.
        if (dict.get(SettingIsPublicStr) != null) {
            String v = dict.get(SettingIsPublicStr).toString();
            if (v.equals("true") || v.equals("1"))
                return true;
            if (v.equals("false") || v.equals("0"))
                return false;
        }
        return defaultValue;
    }

    /**
     * Keyed by the resolved provider string, so a comma list such as "A,B" is cached as one entry
     * under that whole string.
     */
    private volatile static Map<String, IMessagePubSubProvider> providerInstances = new ConcurrentHashMap<String, IMessagePubSubProvider>();

    final static Object providerInstanceLock = new Object();

    public static IMessagePubSubProvider getQueueProvider() {
        return getQueueProvider(null);
    }

    public static IMessagePubSubProvider getQueueProvider(String provider) {
        Lock lock = new ReentrantLock();
        // Resolution order is the argument, then the SystemMessageQueueProvider config property,
        // then the built-in name. For example, null with no config value resolves to
        // "DefaultMessageQueueProvider".
        if (StringUtils.isBlank(provider))
            provider = ConfigManager.getProperty(null, "SystemMessageQueueProvider");
        if (StringUtils.isBlank(provider))
            provider = "DefaultMessageQueueProvider";// 默认实现
        // A new provider is built only when the cache has no usable entry for this name.
        // ConcurrentHashMap rejects null values, so put throws NullPointerException if the lookup
        // below yields null.
        if (!providerInstances.containsKey(provider) || providerInstances.get(provider) == null) {
            lock.lock();
            IMessagePubSubProvider providerInstance;
            // A name containing a comma is passed whole to UnionMessagePubSubProvider. Any other
            // name is looked up through ContextManager as an IMessagePubSubProvider.
            if (provider.contains(",")) {
                providerInstance = new UnionMessagePubSubProvider(provider);
            } else {
                providerInstance = ContextManager.find(provider, IMessagePubSubProvider.class);
            }
            providerInstances.put(provider, providerInstance);
            lock.unlock();
        }
        return providerInstances.get(provider);
    }


    /**
     * 主题字典
     */
    private Map<String, MessagePubSubTopic> topics = new HashMap<String, MessagePubSubTopic>();

    /**
     * 配置字典
     */
    protected Map<String, Object> settings = new HashMap<String, Object>();

    /**
     * 设置
     */
    public Map<String, Object> Settings;

    /**
     * 队列名称
     */
    public String Name;

    /**
     * 是否自动添加订阅者
     */
    public boolean AutoAddSubscriber = true;

    /**
     * 是否公开队列
     */
    public boolean isPublic;

    /**
     * 创建主题
     */
    protected MessagePubSubTopic CreateTopic(String topic, List<INameValueObject> options) {
        if (IsDisposed)
            return null;

        // Order matters: the subclass builds the topic, Initialize gives it its name and options,
        // and only then are default subscribers bound. The binding depends on this class's
        // AutoAddSubscriber field, which starts true.
        MessagePubSubTopic topicObj = OnCreateTopic(topic, options);
        topicObj.Initialize(topic, options);
        if (AutoAddSubscriber)
            topicObj.InitializeDefaultBinder();
        return topicObj;
    }

    /**
     * 创建主题
     */
    protected abstract MessagePubSubTopic OnCreateTopic(String topic, List<INameValueObject> options);

    /**
     * 初始化
     */
    public final void Initialize(String name, List<INameValueObject> options) {
        Name = name;
        if (options != null) {
            for (INameValueObject object : options) {
                // Existing keys are never overwritten, and among duplicate names in options the
                // first one stays. For example, options isPublic=1 then isPublic=0 leave settings
                // at 1, so isPublic becomes true.
                if (!settings.containsKey(object.getName()))
                    settings.put(object.getName(), object.getValue());
            }
        }
        isPublic = SettingIsPublic(settings, false);
    }

    /**
     * 销毁队列
     */
    @Override
    protected void OnDispose(boolean disposing) {
        // Topics are released only on the disposing path. Each one is released with
        // ReleaseDispose(v, false), then the map is emptied so no stale topic can be reached.
        if (disposing) {
            for (MessagePubSubTopic v : topics.values()) {
                ReleaseDispose(v, false);
            }
            topics.clear();
        }
    }

    /**
     * 发布消息
     */
    public void Publish(MessageEntryData message) {
        // Every rejection here drops the message silently. That covers a null message, a disposed
        // queue, a blank topic, or a queue name that is set and differs from Name. For example, an
        // entry naming "AGPClientMQ" sent to a queue named "AGPAppMQ" is dropped.
        if (message == null)
            return;
        if (IsDisposed)
            return;
        if (StringUtils.isBlank(message.getTopic())) {
            return;
        }
        if (StringUtils.isNotBlank(message.getQueueName()) && !message.getQueueName().equals(Name)) {
            return;
        }
        // A blank queue name is filled in with this queue's name.
        message.setQueueName(Name);
        // 获取消息主题，如果为空，则抛弃该消息
        MessagePubSubTopic sub = Subscriber(message.getTopic(), null);
        if (sub == null) {
            return;
        }
        sub.OnPublish(message);
    }

    // 订阅消息
    public MessagePubSubTopic Subscriber(String topic, List<INameValueObject> options) {
        if (IsDisposed)
            return null;
        // The topics map is a plain HashMap, so this check-then-put is guarded by its monitor.
        synchronized (topics) {
            // Checks get() == null rather than containsKey, so a key stored with a null topic is
            // built again on the next call.
            if (topics.get(topic) == null) {
                MessagePubSubTopic subTopic = CreateTopic(topic, options);
                topics.put(topic, subTopic);
                return subTopic;
            } else {
                return topics.get(topic);
            }
        }
    }

    // 添加订阅消息处理
    public void Subscriber(String topic, List<INameValueObject> options, IMessageSubscriber subscriber) {
        // Gets the topic, creating it with these options if missing, then attaches the handler to
        // it.
        MessagePubSubTopic topicObj = Subscriber(topic, options);
        topicObj.Subscriber(subscriber);
    }

    /**
     * 获取队列
     *
     * @param queueName
     *            队列名称
     * @return 返回队列实例
     */
    public static MessagePubSubHandler GetQueue(String queueName) {
        // Uses the provider resolved from config, or the default name.
        IMessagePubSubProvider QueueProvider = getQueueProvider();
        return QueueProvider.getQueue(queueName);
    }

    /**
     * 获取队列
     *
     * @param provider
     *            消息队列提供程序
     * @param queueName
     *            队列名称
     * @return 返回队列实例
     */
    public static MessagePubSubHandler GetQueue(String provider, String queueName) {
        IMessagePubSubProvider QueueProvider = getQueueProvider(provider);
        return QueueProvider.getQueue(queueName);
    }

    /**
     * 发布消息
     *
     * @param queueName
     *            队列名
     * @param topic
     *            主题
     * @param data
     *            数据
     */
    public static void PostMessage(String appId, String queueName, String topic, MessagePriority priority,
                                   MessageEntryData data) {
        // The entry is changed before the queue lookup, so the caller's object carries these
        // fields even when it is then dropped.
        data.setAppId(appId);
        data.setTopic(topic);
        data.setPriority(priority);
        MessagePubSubHandler queue = GetQueue(queueName);
        // An unknown or disposed queue drops the message without error. Because this path does not
        // set the entry's queue name, Publish will not reject it for a name mismatch unless the
        // caller set one.
        if (queue == null || queue.IsDisposed)
            return;
        queue.Publish(data);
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
     * @param priority
     *            消息优先级
     * @param data
     *            消息数据
     */
    public static void PostMessage(String appId, String queueName, String topic, MessagePriority priority,
                                   String data) {
        // Wraps the string with MessageEntryData.From, then uses the entry overload above.
        PostMessage(appId, queueName, topic, priority, MessageEntryData.From(data));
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
     * @param priority
     *            消息优先级
     * @param data
     *            消息数据
     */
    public static void PostMessage(String appId, String queueName, String topic, MessagePriority priority,
                                   Object data) {
        // The overload is picked by static type, so a value declared as Object comes here even
        // when it holds a String.
        PostMessage(appId, queueName, topic, priority, MessageEntryData.From(data));
    }
}
