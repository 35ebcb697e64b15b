/*
 * Composite provider that forwards each published message to several other providers named in a
 * comma-separated list. The constructor resolves those names once into a list. App and client
 * handlers are created lazily on first request, and the topics they create hold that list.
 * Publishing to such a topic calls Publish on the queue with the matching name in each listed
 * provider, in list order.
 */
package cn.fenrovex.agp.module.mq.win;

import cn.fenrovex.agp.module.mq.handler.AppMessageHandler;
import cn.fenrovex.agp.module.mq.handler.ClientMessageHandler;
import cn.fenrovex.agp.module.mq.handler.INameValueObject;
import cn.fenrovex.agp.module.mq.handler.MessagePubSubHandler;
import cn.fenrovex.agp.module.mq.server.IMessagePubSubProvider;
import cn.fenrovex.agp.module.mq.server.MessageEntryData;
import cn.fenrovex.agp.module.mq.server.MessagePubSubTopic;
import cn.fenrovex.agp.module.mq.server.TaskMessagePubSubTopic;
import cn.fenrovex.agp.module.mq.win.pojo.ServiceEndPoint;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class UnionMessagePubSubProvider extends WinMessageQueueProvider {

    private InnerAppMessageHandler appHandler;
    private InnerClientMessageHandler clietHandler;

    private final List<IMessagePubSubProvider> providers = new ArrayList<IMessagePubSubProvider>();

    public UnionMessagePubSubProvider(String provicers){
        appEndPoint = new ServiceEndPoint();
        appEndPoint.setName("AGPAppMQ");
        clientEndPoint = new ServiceEndPoint();
        clientEndPoint.setName("AGPClientMQ");
        // Entries are trimmed before lookup. Empty entries, names that find no provider and
        // providers already added are skipped, so "a, b,,a" yields the providers for a and then b.
        String[] pros = provicers.split(",");
        for(String pro: pros){
            if(StringUtils.isEmpty(pro)) continue;
            IMessagePubSubProvider p = ContextManager.find(pro.trim(), IMessagePubSubProvider.class);
            if(p != null && !providers.contains(p)) providers.add(p);
        }
    }

    class InnerMessagePubSubTopic extends TaskMessagePubSubTopic {

        /**
         * Same list object as the provider's field, not a copy, so every topic sees the providers
         * that the constructor resolved.
         */
        List<IMessagePubSubProvider> providers;

        protected InnerMessagePubSubTopic(List<IMessagePubSubProvider> providers, MessagePubSubHandler messageQueue) {
            super(messageQueue);
            this.providers = providers;
        }

        @Override
        public void OnPublish(MessageEntryData message){
            // Fan-out is sequential on the caller's thread. With an empty list the message goes
            // nowhere, and an exception from one provider stops delivery to the providers after
            // it.
            for(IMessagePubSubProvider provider: providers){
                provider.getQueue(message.getQueueName()).Publish(message);
            }
        }

    }

    class InnerAppMessageHandler extends AppMessageHandler {
        UnionMessagePubSubProvider unionProvider;

        public InnerAppMessageHandler(UnionMessagePubSubProvider unionProvider){
            this.unionProvider = unionProvider;
        }

        @Override
        protected MessagePubSubTopic OnCreateTopic(String topic, List<INameValueObject> options) {
            return new InnerMessagePubSubTopic(unionProvider.providers, this);
        }
    }

    class InnerClientMessageHandler extends ClientMessageHandler {
        UnionMessagePubSubProvider unionProvider;

        public InnerClientMessageHandler(UnionMessagePubSubProvider unionProvider){
            this.unionProvider = unionProvider;
        }

        @Override
        protected MessagePubSubTopic OnCreateTopic(String topic, List<INameValueObject> options) {
            return new InnerMessagePubSubTopic(unionProvider.providers, this);
        }
    }

    @Override
    protected AppMessageHandler OnCreateAppMessageQueue(ServiceEndPoint endPoint) {
        // Created on the first call and reused for every endpoint after that, so all app topics
        // come from one handler; client handlers below follow the same rule.
        if(appHandler == null) appHandler = new InnerAppMessageHandler(this);
        return appHandler;
    }

    @Override
    protected ClientMessageHandler OnCreateClientMessageQueue(ServiceEndPoint endPoint) {
        if(clietHandler == null) clietHandler = new InnerClientMessageHandler(this);
        return clietHandler;
    }
}
