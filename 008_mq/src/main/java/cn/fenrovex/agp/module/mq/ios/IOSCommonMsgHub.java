/*
 * Pushes messages from the "AGPClientMQ" queue to iOS devices and subscribes to every topic. Each
 * handler returns at once on a null id array and marks the message handled. It then serializes the
 * message with IOSClientMsgEntryData, looks up device tokens through ClientDeviceManager and sends
 * them through IOSAPNsProvider. Any exception is logged and ends that handler.
 */
package cn.fenrovex.agp.module.mq.ios;

import cn.fenrovex.agp.module.mq.ClientDeviceManager;
import cn.fenrovex.agp.module.mq.server.MessageEntryData;
import cn.fenrovex.agp.module.mq.server.MessageSubscriberAttribute;
import cn.fenrovex.agp.module.mq.win.WinMessageSubscriber;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;

import java.util.List;

import org.springframework.stereotype.Service;

/***
 * 组播消息中心 
 *
 */
@Service("IOSCommonMsgHub")
@MessageSubscriberAttribute(name = "IOSCommonClientUsers", owner = "IOSCommonMsgHub", queueName = "AGPClientMQ", topic = "*")
public class IOSCommonMsgHub extends WinMessageSubscriber {
	Logger log = LoggerFactory.getLogger(IOSCommonMsgHub.class);
	@Override
	protected void BoardCastAppMessage(String[] appCodes,
			MessageEntryData message) {
		if(appCodes==null) return;
		// The message is marked before any push, so it stays marked even when sending fails.
		message.Makehandled();
		try {
			// Each app code gets its own payload, built with that code as appId, and its tokens
			// come from the group of the same name. An exception stops the remaining codes.
			for (String id : appCodes) {
				String payload = new IOSClientMsgEntryData(message,id).toJsonData();
				List<String> tokens = ClientDeviceManager.getTokensByGroup(id);
				IOSAPNsProvider.instance().send(tokens, payload);
				log.info("APNs Send:"+payload);
			}
		} catch (Exception ee) {
			log.error(ee);
		}
	}

	@Override
	protected void UserAppMessage(String[] userIds, MessageEntryData message) {
		if(userIds==null) return;
		message.Makehandled();
		try {
			// The user and role handlers send one payload whose appId is the message's own app id.
			String payload = new IOSClientMsgEntryData(message,message.getAppId()).toJsonData();
			List<String> tokens = ClientDeviceManager.getTokensByUserIds(userIds);
			IOSAPNsProvider.instance().send(tokens, payload);
			log.info("APNs Send:"+payload);
		} catch (Exception ee) {
			log.error(ee);
		}
	}

	@Override
	protected void RoleAppMessage(String[] roleIds, MessageEntryData message) {
		if(roleIds==null) return;
		message.Makehandled();
		try {
			String payload = new IOSClientMsgEntryData(message,message.getAppId()).toJsonData();
			List<String> tokens = ClientDeviceManager.getTokensByRoleIds(roleIds);
			IOSAPNsProvider.instance().send(tokens, payload);
			log.info("APNs Send:"+payload);
		} catch (Exception ee) {
			log.error(ee);
		}
	}
}
