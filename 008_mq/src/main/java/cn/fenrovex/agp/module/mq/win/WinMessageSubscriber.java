/*
 * Routes each incoming message entry to per-target push hooks. Notify hands the data to
 * HandleMessage, which walks the message's receivers and dispatches each one by receiver type to
 * BoardCastAppMessage, UserAppMessage or RoleAppMessage. Subclasses can override these protected
 * hooks. When a message has no receivers, it is sent only if it is flagged as broadcast, and then
 * only to its own app ID. Filter accepts every message.
 */
package cn.fenrovex.agp.module.mq.win;

import cn.fenrovex.agp.module.mq.server.IMessageSubscriber;
import cn.fenrovex.agp.module.mq.server.MessageEntryData;
import cn.fenrovex.agp.module.mq.server.MessageEntryReciever;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.mq.MessageEntryReceiver;
import cn.fenrovex.agp.service.model.mq.MessageReceiverType;

public class WinMessageSubscriber implements IMessageSubscriber {

	public String Name;
	/**
	 * 判断接收者或消息是否指定了APP，且给定的appID不为空
	 */
	protected boolean ContainerApp(MessageEntryData message,MessageEntryReciever reciever,String appID)
	{
		boolean result = false;
		// Only the first listed app ID is checked. For example, receiver appIds {"", "x"} with
		// appID "a" gives false even though a later entry is non-blank. The message's own app ID
		// is consulted only when the receiver lists no app IDs.
		if(reciever != null && reciever.getAppIds() != null && reciever.getAppIds().length >0)
		{
			if(StringUtils.isNotBlank(reciever.getAppIds()[0]) && StringUtils.isNotBlank(appID))
				result = true;
			else
				result = false;
		}else if(StringUtils.isNotBlank(message.getAppId()) && StringUtils.isNotBlank(appID)) {
			result = true;
		}
		
		return result;
	} 
	/**
	 * 将消息推送到指定的APP服务器
	 * @param message
	 */
	protected void BoardCastAppMessage(String[] appId,MessageEntryData message)
	{
		
	}
	/**
	 * 将消息推送到指定的用户
	 * @param message
	 */
	protected void UserAppMessage(String[] userId,MessageEntryData message)
	{
		
	}
	/**
	 * 将消息推送到指定的角色
	 * @param message
	 */
	protected void RoleAppMessage(String[] roleId,MessageEntryData message)
	{
		
	}
	protected void HandleMessage(MessageEntryData message)
	{
		MessageEntryReceiver[] reciever = message.getReciever();
		if(reciever!= null && reciever.length > 0)
		{
			for(int i=0;i< reciever.length;i++)
			{
				// App receivers prefer explicit ids over appIds. If both are null or empty,
				// nothing is pushed for this receiver.
				if(reciever[i].getReceiverType() == MessageReceiverType.App)
				{ 
					String[] appIds = null;
					if(reciever[i].getIds() != null && reciever[i].getIds().length > 0)
						appIds = reciever[i].getIds();
					else
						appIds = reciever[i].getAppIds();
					
					if(appIds != null && appIds.length > 0)
					{
						this.BoardCastAppMessage(appIds, message);
					}
				}
				else{
					switch(reciever[i].getReceiverType())
					{
					case BroadCast:
					case All:{
							String[] appIds = null;
							if(reciever[i].getIds() != null && reciever[i].getIds().length > 0)
								appIds = reciever[i].getIds();
							else
								appIds = reciever[i].getAppIds();
							// BroadCast and All fall back to the message's own app ID, so they
							// always push once. For example, empty ids and appIds become
							// {message.getAppId()}.
							if(appIds == null || appIds.length <=0)
								appIds = new String[] {message.getAppId()};
							this.BoardCastAppMessage(appIds, message);
						}
						break;
					case User:{
							// User and Role read only ids and ignore appIds; empty ids skip the
							// receiver. Receiver types with no matching case are skipped.
							if(reciever[i].getIds() != null && reciever[i].getIds().length > 0)
							{
								this.UserAppMessage(reciever[i].getIds(), message);
							}
						}
						break;
					case Role:{
							if(reciever[i].getIds() != null && reciever[i].getIds().length > 0)
							{
								this.RoleAppMessage(reciever[i].getIds(), message);
							}
						}
						break;
					}
				}
			}
		}
		else 
		{
			// With no receivers, a message not flagged as broadcast is dropped without any push.
			if(!message.isBroadcast())
				return ;
			BoardCastAppMessage(new String[] {message.getAppId()}, message); 
		}
	}
	public boolean Filter(MessageEntryData data)
	{
		return true;
	}
	public String Name()
	{
		return null;
	}
	public void Notify(MessageEntryData data)
	{
		this.HandleMessage(data);
	}
	 
	 
}
