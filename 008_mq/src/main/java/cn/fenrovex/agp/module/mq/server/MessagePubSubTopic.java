/*
 * Binds a named topic to one queue handler, decides whether an incoming message concerns it and
 * fans accepted messages out to subscribers. Initialize sets the name, and the public flag comes
 * from the merged options. InitializeDefaultBinder adds subscribers that ContextManager finds for
 * matching MessageSubscriberAttribute entries of the handler. AllowHandleMessage filters on topic
 * name and local app id before HandlleMessage notifies subscribers, and Publish goes to the queue
 * handler.
 */
package cn.fenrovex.agp.module.mq.server;

import cn.fenrovex.agp.module.mq.handler.INameValueObject;
import cn.fenrovex.agp.module.mq.handler.MessagePubSubHandler;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.mq.MessageReceiverType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class MessagePubSubTopic extends MessagePubSubDisposable {
    private MessagePubSubHandler messageQueue;
    final Logger log = LoggerFactory.getLogger(this.getClass());
    /**
     * Keyed by subscriber name, so a second subscriber under the same name replaces the first.
     */
    protected final Map<String, IMessageSubscriber> subscribers = new ConcurrentHashMap<String, IMessageSubscriber>();
    protected final Map<String, Object> settings = new ConcurrentHashMap<String, Object>();

    public MessagePubSubHandler MessageQueue;


    public static List<MessageSubscriberAttribute> getBinders() {
        return MessagePubSubHandler.types;
    }

    protected MessagePubSubTopic(MessagePubSubHandler messageQueue) {
        this.messageQueue = messageQueue;
    }

    public MessagePubSubHandler getMessageQueue() {
        return messageQueue;
    }

    private boolean ispublic;

    public boolean isPublic() {
        return ispublic;
    }

    public void setPublic(boolean v) {
        ispublic = v;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQueueName() {
        return messageQueue.Name;
    }

    /**
     * Options only fill names not already present, so existing settings and the first option of a
     * name win. Names and values must be non-null because ConcurrentHashMap rejects nulls. The
     * public flag is then read with false as default.
     */
    public final void Initialize(String topic, List<INameValueObject> options) {
        this.setName(topic);
        if (options != null) {
            for (INameValueObject obj : options) {
                if (!settings.containsKey(obj.getName())) {
                    settings.put(obj.getName(), obj.getValue());
                }
            }
        }

        setPublic(MessagePubSubHandler.SettingIsPublic(settings, false));

    }

    public void Subscriber(IMessageSubscriber subscriber) {
        if (IsDisposed) {
            return;
        }

        // Ignored once disposed, and keyed by the subscriber's own Name().
        subscribers.put(subscriber.Name(), subscriber);
    }

    protected boolean EnableStar = true;

    public void InitializeDefaultBinder() {
        if (!messageQueue.AutoAddSubscriber) {
            return;
        }
        boolean enableStar = EnableStar;
        // && binds tighter than ||, so an attribute is skipped when its queue or its topic fails
        // to match. With EnableStar true, "*" in the attribute matches anything; otherwise names
        // must be equal. Example: star on, topic "order" in queue "q1", attribute queueName "*"
        // and topic "order": both parts are false, so it is bound, while attribute topic "user"
        // would be skipped.
        for (MessageSubscriberAttribute msg : getBinders()) {
            //default push to all topic and queue
            if (((!msg.queueName().equals("*") && enableStar) || !enableStar) && !getQueueName().equals(msg.queueName()) ||
                    ((!msg.topic().equals("*") && enableStar) || !enableStar) && !getName().equals(msg.topic())) {
                continue;
            }
            // Registered under the attribute's name rather than the subscriber's Name(), and a
            // null lookup result is skipped.
            IMessageSubscriber sub = ContextManager.find(msg.owner(), IMessageSubscriber.class);
            if (sub != null) {
                subscribers.put(msg.name(), sub);
            }
        }

    }

    public void Publish(MessageEntryData message) {
        messageQueue.Publish(message);
    }

    public abstract void OnPublish(MessageEntryData message);

    /**
     * Final and always true, so this step never rejects a message in AllowHandleMessage.
     */
    protected final boolean FilerMessage(MessageEntryData message) {
        return true;
    }

    /**
     * Fallback local app id, used only when the SystemAppId property is null.
     */
    private String defAppId;

    protected boolean FilterByAppId(MessageEntryData message) {
        if (message == null) {
            return false;
        }

        String appId = (ConfigManager.getProperty("SystemAppId") == null) ? defAppId : ConfigManager.getProperty("SystemAppId");
        //没有本地appid，则接受所有消息
        if (StringUtils.isBlank(appId)) {
            return true;
        }
        // Each receiver may match: value 11 checks ids then appIds, any other type checks appIds
        // only, and the first equal entry accepts. Example: with local "A", a value-11 receiver
        // with ids ["A"] passes, while another type with ids ["A"] and null appIds does not,
        // leaving the message's own appId to decide.
        if (message.getReciever() != null && message.getReciever().length > 0) {
            for (int i = 0; i < message.getReciever().length; i++) {
                MessageReceiverType recieverType = message.getReciever()[i].getReceiverType();
                //判断消息类型是否为分发消息
                if (recieverType.getValue() == 11) {//分发消息
                    //判断消息的接收者数组是否为空
                    if (message.getReciever()[i].getIds() != null) {
                        //消息的接收者不为空，判断其appid是否是分发的appid与本地一致，一致可返回true
                        for (String v : message.getReciever()[i].getIds()) {
                            if (v.equals(appId)) {
                                return true;
                            }
                        }
                    }
                    if (message.getReciever()[i].getAppIds() != null) {
                        //消息的接收者不为空，判断其appid是否是分发的appid与本地一致，一致可返回true
                        for (String v : message.getReciever()[i].getAppIds()) {
                            if (v.equals(appId)) {
                                return true;
                            }
                        }
                    }
                } else {//非分发类消息，判断appid是否与本地一致，一致可返回true
                    if (message.getReciever()[i].getAppIds() != null) {
                        //消息的接收者不为空，判断其appid是否是分发的appid与本地一致，一致可返回true
                        for (String v : message.getReciever()[i].getAppIds()) {
                            if (v.equals(appId)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        if (appId.equals(message.getAppId())) {
            return true;
        }
        return false;

    }

    /**
     * Checks run in order: null message, blank topic, topic name, app id, then FilerMessage. A
     * topic named "*" accepts any non-blank message topic. The name must already be set through
     * Initialize or setName, since equals is called on it.
     */
    public boolean AllowHandleMessage(MessageEntryData message) {
        if (message == null) {
            return false;
        }
        if (StringUtils.isBlank(message.getTopic())) {
            return false;
        }
        if (!getName().equals("*") && !message.getTopic().equals(getName())) {
            return false;
        }

        if (!FilterByAppId(message)) {
            return false;
        }
        if (!FilerMessage(message)) {
            return false;
        }
        return true;
    }

    /**
     * No filtering here: each subscriber's Filter is not consulted and every registered
     * subscriber's Notify is called. Subscribers added during the loop may or may not be reached,
     * as ConcurrentHashMap iteration is weakly consistent.
     */
    public void HandlleMessage(MessageEntryData message) {
        if (IsDisposed) {
            return;
        }

        for (IMessageSubscriber s : subscribers.values()) {
            s.Notify(message);
        }
    }
}
