/*
 * Contract for a provider that looks up a message queue handler by name, creates app, client and
 * task queue handlers, and sets up default subscribers.
 */
package cn.fenrovex.agp.module.mq.server;

import cn.fenrovex.agp.module.mq.handler.AppMessageHandler;
import cn.fenrovex.agp.module.mq.handler.ClientMessageHandler;
import cn.fenrovex.agp.module.mq.handler.MessagePubSubHandler;
import cn.fenrovex.agp.module.mq.handler.TaskMessageHandler;

public interface IMessagePubSubProvider {
	MessagePubSubHandler getQueue(String queueName);
	AppMessageHandler CreateAppMessageQueue();
	ClientMessageHandler CreateClientMessageQueue();
	TaskMessageHandler CreateTaskMessageQueue();
	void EnsureDefaultSubscriber();
}
