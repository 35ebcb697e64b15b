/*
 * In-process pub/sub provider in which publishing to a topic hands the message to a shared
 * five-thread pool, and the topic's handling then runs on a worker rather than on the caller's
 * thread. The constructor registers the app, client and wildcard endpoints with the URL "Thread"
 * and installs a default handler. Whenever any of the handler types is asked for a topic, it
 * builds a new InnerMessagePubSubTopic bound to itself, whatever the name or options.
 */
package cn.fenrovex.agp.module.mq.win;

import cn.fenrovex.agp.module.mq.handler.AppMessageHandler;
import cn.fenrovex.agp.module.mq.handler.ClientMessageHandler;
import cn.fenrovex.agp.module.mq.handler.INameValueObject;
import cn.fenrovex.agp.module.mq.handler.MessagePubSubHandler;
import cn.fenrovex.agp.module.mq.handler.TaskMessageHandler;
import cn.fenrovex.agp.module.mq.server.MessageEntryData;
import cn.fenrovex.agp.module.mq.server.MessagePubSubTopic;
import cn.fenrovex.agp.module.mq.server.TaskMessagePubSubTopic;
import cn.fenrovex.agp.module.mq.win.pojo.ServiceEndPoint;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.ExecutorServiceHelper;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;

/**
 * Title: ThreadMessagePubSubProvider<br>
 * Description: 线程消息队列
 */

@Service("DefaultMessageQueueProvider")
public class ThreadMessagePubSubProvider extends WinMessageQueueProvider {

    static Logger logger = LoggerFactory.getLogger(ThreadMessagePubSubProvider.class);

    /**
     * Built during field initialisation, before the constructor body runs, so it already exists
     * when the constructor assigns it to defaultQueue.
     */
    private final MessagePubSubHandler DefaultHanlder = new DefaultMessagePubSubHandler();


    public ThreadMessagePubSubProvider() {
        appEndPoint = new ServiceEndPoint();
        appEndPoint.setName("AGPAppMQ");
        appEndPoint.setUrl("Thread");
        clientEndPoint = new ServiceEndPoint();
        clientEndPoint.setName("AGPClientMQ");
        clientEndPoint.setUrl("Thread");
        starEndPoint = new ServiceEndPoint();
        starEndPoint.setName("*");
        starEndPoint.setUrl("Thread");
        defaultQueue = DefaultHanlder;
    }

    static class InnerMessagePubSubTopic extends TaskMessagePubSubTopic {
        protected InnerMessagePubSubTopic(MessagePubSubHandler messageQueue) {
            super(messageQueue);
        }

        class Inner {
            public void PostMessage(MessageEntryData message) {
            }
        }

        private Map<String, Object> queue = new ConcurrentHashMap<>();

        /**
         * Static, so every topic created by any of these handlers shares the same five workers.
         */
        static final ExecutorService fixedThreadPool = ExecutorServiceHelper.newFixedThreadPool(5, "mqmsg");

        private ExecutorService getExecutorService() {
            return fixedThreadPool;
        }

        @Override
        public void OnPublish(MessageEntryData message) {
            // Topics that are disposed and messages with a blank topic name are dropped silently,
            // with nothing logged.
            if (IsDisposed || StringUtils.isBlank(message.getTopic())) {
                return;
            }
            int count = queue.size();
            // Size guard: once the map holds more than 50000 entries, the message is logged and
            // discarded instead of being handed to the pool.
            if (count > 50000) { // 超过最大值，不能再继续添加
                logger.info("队列消息数量超出最大值");
                return;
            }

            // The publisher's AppContext is captured here and set on the worker before handling,
            // so HandlleMessage runs under the caller's context rather than the pool thread's.
            final AppContext context = AppContext.Current();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    AppContext.setCurrent(context);
                    InnerMessagePubSubTopic.this.HandlleMessage(message);
                }
            };
            // Returns as soon as the task is submitted. Handling, and any exception it throws,
            // happen on the pool thread, so the publisher gets no result back.
            getExecutorService().execute(r);
        }

    }

    /**
     * Handler installed as defaultQueue. Like the other handlers, it gives each requested topic
     * its own InnerMessagePubSubTopic and ignores the topic name and options.
     */
    class DefaultMessagePubSubHandler extends MessagePubSubHandler {
        @Override
        protected MessagePubSubTopic OnCreateTopic(String topic, List<INameValueObject> options) {
            return new InnerMessagePubSubTopic(this);
        }
    }

    class InnerAppMessageHandler extends AppMessageHandler {
        @Override
        protected MessagePubSubTopic OnCreateTopic(String topic, List<INameValueObject> options) {
            return new InnerMessagePubSubTopic(this);
        }
    }

    class InnerClientMessageHandler extends ClientMessageHandler {
        @Override
        protected MessagePubSubTopic OnCreateTopic(String topic, List<INameValueObject> options) {
            return new InnerMessagePubSubTopic(this);
        }
    }

    /**
     * Exposed as a Spring component named defaultTaskMessageHandler. It can return the thread-pool
     * topic directly because that topic already extends TaskMessagePubSubTopic.
     */
    @Component("defaultTaskMessageHandler")
    public class InnerTaskMessageHandler extends TaskMessageHandler {
        @Override
        protected TaskMessagePubSubTopic OnCreateTaskTopic(String topic, List<INameValueObject> options) {
            return new InnerMessagePubSubTopic(this);
        }
    }

    /**
     * Single instances created along with the provider. The two factory methods below return them
     * for every endpoint, so all app endpoints share one handler and all client endpoints share
     * another.
     */
    private InnerAppMessageHandler appHandler = new InnerAppMessageHandler();
    private InnerClientMessageHandler clietHandler = new InnerClientMessageHandler();

    @Override
    protected AppMessageHandler OnCreateAppMessageQueue(ServiceEndPoint endPoint) {
        return appHandler;
    }

    @Override
    protected ClientMessageHandler OnCreateClientMessageQueue(ServiceEndPoint endPoint) {
        return clietHandler;
    }
}
