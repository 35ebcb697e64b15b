/*
 * Base for pub/sub providers that lazily build three queues (app, client and task) from service
 * endpoints and hand them out by name. Every getter first calls EnsureDefaultSubscriber, which
 * builds all three once under a lock. A failed build is logged and tried again at the next call.
 * Subclasses supply the app and client queues, and the task queue comes from a Spring bean.
 */
package cn.fenrovex.agp.module.mq.win;

import cn.fenrovex.agp.module.mq.handler.AppMessageHandler;
import cn.fenrovex.agp.module.mq.handler.ClientMessageHandler;
import cn.fenrovex.agp.module.mq.handler.MessagePubSubHandler;
import cn.fenrovex.agp.module.mq.handler.TaskMessageHandler;
import cn.fenrovex.agp.module.mq.server.IMessagePubSubProvider;
import cn.fenrovex.agp.module.mq.win.pojo.ServiceEndPoint;
import cn.fenrovex.agp.module.mq.win.pojo.ServiceEndPointChannel;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.ioc.SpringUtil;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Title: WinMessageQueueProvider<br>
 * Description: 驱动基类
 */
public abstract class WinMessageQueueProvider implements IMessagePubSubProvider {
	protected final Logger log = LoggerFactory.getLogger(this.getClass());

	protected TaskMessageHandler taskMessageQueue;

	/**
	 * Read outside the lock first, so it must be volatile for the double-checked build in
	 * EnsureDefaultSubscriber to see a finished setup.
	 */
	private volatile boolean hasEnsured;
	private final ReentrantLock lock = new ReentrantLock();
	private AppMessageHandler appMessageQueue;
	private ClientMessageHandler clientMessageQueue;
	protected MessagePubSubHandler defaultQueue;
	
	/**
	 * starEndPoint stands in for appEndPoint or clientEndPoint whenever either is null.
	 */
	protected ServiceEndPoint starEndPoint;
	protected ServiceEndPoint appEndPoint;
	protected ServiceEndPoint clientEndPoint;
	protected ServiceEndPoint taskEndPoint;
	
	@Override
	public MessagePubSubHandler getQueue(String queueName) {
		EnsureDefaultSubscriber();
		if (StringUtils.isBlank(queueName)) { return null; }

		// Unknown names fall back to defaultQueue, which this class sets to the app queue only
		// when appEndPoint is null; a blank name gives null.
		switch (queueName) {
		case "AGPAppMQ":
			return CreateAppMessageQueue();
		case "AGPClientMQ":
			return CreateClientMessageQueue();
		case "AGPTaskMQ":
			return CreateTaskMessageQueue();
		default:
			// 默认队列
			return defaultQueue;
		}
	}
	
	
	/**
	 * Builds nothing itself: it ensures the setup, prints a stack trace when the queue is still
	 * missing, and returns it even if null.
	 */
	@Override
	public AppMessageHandler CreateAppMessageQueue() {
		try {
			this.EnsureDefaultSubscriber();
			if (appMessageQueue == null)
				throw (new Exception("指定的应用程序消息队列尚未创建"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appMessageQueue;
	}
	

	@Override
	public ClientMessageHandler CreateClientMessageQueue() {
		try {
			this.EnsureDefaultSubscriber();
			if (clientMessageQueue == null)
				throw (new Exception("指定的客户端消息队列尚未创建"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return clientMessageQueue;
	}
	
	@Override
	public TaskMessageHandler CreateTaskMessageQueue() {
		try {
			this.EnsureDefaultSubscriber();
			if (taskMessageQueue == null)
				throw (new Exception("指定的任务消息队列尚未创建"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return taskMessageQueue;
	}
	
	@Override
	public void EnsureDefaultSubscriber() {
		if (!hasEnsured) {
			lock.lock();
			try {
				if (!hasEnsured) {
					EnsureDefaultSubscriberInner();
				}
			} finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Initializes the queue with the endpoint's name and settings, or with nulls when there is no
	 * endpoint. It then subscribes once per endpoint channel, in list order.
	 */
	protected void EnsureMessageQueue(MessagePubSubHandler queue,ServiceEndPoint endPoint) {
		if (endPoint == null)
			queue.Initialize(null, null);
		else {
			queue.Initialize(endPoint.getName(), endPoint.getSettings());
		}

		if (endPoint != null && endPoint.getChannels() != null) {
			for (ServiceEndPointChannel chn : endPoint.getChannels()) {
				queue.Subscriber(chn.getName(), chn.getSettings());
			}
		}

	}
	

	private void EnsureDefaultSubscriberInner() {
		try {
			ServiceEndPoint endPoint = this.appEndPoint == null ? this.starEndPoint : this.appEndPoint;
			if (endPoint == null) {
				throw (new Exception("未找到应用程序消息队列配置数据"));
			}
			// a queue set up by an earlier try, which failed at a later step, is kept with its subscribers
			AppMessageHandler appQueue = this.appMessageQueue;
			if (appQueue == null) {
				appQueue = OnCreateAppMessageQueue(endPoint);
				this.EnsureMessageQueue(appQueue, endPoint);
				this.appMessageQueue = appQueue;
			}
			
			endPoint = this.clientEndPoint == null ? this.starEndPoint : this.clientEndPoint;
			if (endPoint == null) {
				throw (new Exception("未找到客户端消息队列配置数据"));
			}
			if (clientMessageQueue == null) {
				ClientMessageHandler clientQueue = OnCreateClientMessageQueue(endPoint);
				this.EnsureMessageQueue(clientQueue, endPoint);
				clientMessageQueue = clientQueue;
			}
			
			// Unlike the app and client queues, the task queue is rebuilt on every try. It uses
			// taskEndPoint, which has no star fallback.
			taskMessageQueue = OnCreateTaskMessageQueue(this.taskEndPoint);
			if(taskMessageQueue == null) { throw (new Exception("未找到任务消息队列配置数据")); }
			this.EnsureMessageQueue(this.taskMessageQueue, taskEndPoint);
			// With appEndPoint null and starEndPoint S, the app queue is built from S, and
			// defaultQueue then points to that same queue.
			if (this.appEndPoint == null) this.defaultQueue = appQueue;
			// set only once all queues stand, so a setup that failed is tried again at the next call
			hasEnsured = true;
		} catch (Exception e) {
			log.error(e);
			hasEnsured = false;
		}
	}



	/**
	 * Asks SpringUtil for the bean named by SystemTaskQueueProvider, or defaultTaskMessageHandler
	 * when that property is blank, passing the endpoint along.
	 */
	protected TaskMessageHandler OnCreateTaskMessageQueue(ServiceEndPoint endPoint) {
		String cfg = ConfigManager.getProperty("SystemTaskQueueProvider");
		if (StringUtils.isBlank(cfg)) cfg = "defaultTaskMessageHandler";
		return SpringUtil.getBean(cfg, TaskMessageHandler.class, endPoint);
	}

	
	protected abstract AppMessageHandler OnCreateAppMessageQueue(ServiceEndPoint endPoint);

	protected abstract ClientMessageHandler OnCreateClientMessageQueue(ServiceEndPoint endPoint);
	
}
