/*
 * Declares posting and pushing messages: to a queue with a tag, to a topic with a tag and key, or
 * as a typed argument. instance() resolves the implementation through ContextManager.find.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agp.service.model.mq.MessageResult;
import cn.fenrovex.agp.service.model.mq.PostMessageArgument;
import cn.fenrovex.agp.service.model.mq.PushMessageArgument;

public interface MQService {

    static MQService instance() {
        return ContextManager.find(MQService.class);
    }

    /**
     * Parses the JSON text into a PostMessageArgument with SerializeFactory, then posts it through
     * the typed overload.
     */
    default MessageResult postMessageByJson(String argument) {
        return postMessage(SerializeFactory.parseJson(argument, PostMessageArgument.class));
    }

    MessageResult postMessage(PostMessageArgument argument);

    MessageResult pushMessage(PushMessageArgument argument);

    void postMessage(String queue, String tag, Object body);

    void postClientMessage(String queue, String tag, Object body);

    void postMessage(String topic, String tag, String key, Object body);
}
