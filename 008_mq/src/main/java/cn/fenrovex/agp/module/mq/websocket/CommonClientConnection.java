/*
 * Spring service registered as a subscriber on the AGPClientMQ queue for every topic, overriding
 * the three delivery hooks of WinMessageSubscriber. Each hook turns the message into
 * ClientMessageEntryData JSON and pushes it through IWebsockerServer.instance(). Broadcasts go per
 * app group, user messages go by user id and role messages go by role.
 */
package cn.fenrovex.agp.module.mq.websocket;

import cn.fenrovex.agp.module.mq.ClientMessageEntryData;
import cn.fenrovex.agp.module.mq.server.MessageEntryData;
import cn.fenrovex.agp.module.mq.server.MessageSubscriberAttribute;
import cn.fenrovex.agp.module.mq.win.WinMessageSubscriber;
import cn.fenrovex.agp.platform.core.app.IWebsockerServer;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.CollectionUtil;

import java.util.HashSet;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service("CommonClientConnection")
@MessageSubscriberAttribute(name="CommonClientUsers",owner="CommonClientConnection",queueName="AGPClientMQ",topic="*")
public class CommonClientConnection  extends WinMessageSubscriber {
	Logger log = LoggerFactory.getLogger(this.getClass());
	@Override
	protected void BoardCastAppMessage(String[] appIds,MessageEntryData message) {
		if(appIds == null) return;
		// The message is marked handled before any send, so it stays marked even if every app send
		// fails; a failure for one app id is logged and the remaining ids are still sent.
		message.Makehandled();
		for(String id : appIds){
			try {
				// The text is rebuilt for each app id because that id is passed into the payload.
				String text = new ClientMessageEntryData(message,id,message.getSOCKETTYPE()).toSimpleJson();
				IWebsockerServer.instance().sendTextByGroup(id, text);
			} catch (Exception e) {
				log.error("CommonClientConnection BoardCastAppMessage e:{}",e);
			}
		}
	}
	
	
	@Override
	protected void UserAppMessage(String[] userIds, MessageEntryData message) {
		// super is called before the null check, so the base handling runs even when userIds is
		// null.
		super.UserAppMessage(userIds, message);
		if(userIds==null) return;
		// Copying into a set drops repeated user ids before connections are matched.
		Set<String> ids = new HashSet<>();
		for(String userId : userIds){
			ids.add(userId);
		}
		String data = new ClientMessageEntryData(message,message.getAppId(),message.getSOCKETTYPE()).toSimpleJson();
		IWebsockerServer.instance().sendText(ids, data);
	}
	
	@Override
	protected void RoleAppMessage(String[] roleIds, MessageEntryData message) {
		// As with user messages, the base handling runs before roleIds is checked for null.
		super.RoleAppMessage(roleIds, message);
		if(roleIds==null) return;
		String data = new ClientMessageEntryData(message,message.getAppId(),message.getSOCKETTYPE()).toSimpleJson();
		IWebsockerServer.instance().sendTextByRole(CollectionUtil.toArrayList(roleIds), data);
	}
	
}
