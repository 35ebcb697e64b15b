/*
 * Abstract task-queue topic that passes its handler to MessagePubSubTopic.
 */
package cn.fenrovex.agp.module.mq.server;

import cn.fenrovex.agp.module.mq.handler.MessagePubSubHandler;

public abstract class TaskMessagePubSubTopic extends MessagePubSubTopic {
    protected TaskMessagePubSubTopic(MessagePubSubHandler messageQueue) {
        super(messageQueue);
    }

    /**
     * Hides the inherited EnableStar, so InitializeDefaultBinder still reads the inherited field,
     * and isEnableStar returns false regardless.
     */
    protected boolean EnableStar;

    public boolean isEnableStar() {
        return false;
    }
}
