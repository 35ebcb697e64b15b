/*
 * Sends one JSON payload to a list of iOS device tokens through APNs. On first use the Spring bean
 * reads its APNs settings from the "mq-push" configuration and then builds one
 * ApnsServiceConnection from them. Both are cached in fields and reused by every later send.
 */
package cn.fenrovex.agp.module.mq.ios;

import cn.fenrovex.agp.module.mq.ios.apns.ApnsConfigure;
import cn.fenrovex.agp.module.mq.ios.apns.ApnsNotification;
import cn.fenrovex.agp.module.mq.ios.apns.ApnsServiceConnection;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;

import java.util.LinkedList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class IOSAPNsProvider {

	ApnsConfigure config;
	/**
	 * Static callers such as IOSCommonMsgHub reach the context bean here, so they share its cached
	 * connection.
	 */
	public static IOSAPNsProvider instance(){
		return ContextManager.find(IOSAPNsProvider.class);
	} 
	
	private ApnsConfigure getConfig(){
		if(config == null){
			config = ApnsConfigure.load(ConfigManager.configuration("mq-push"));
		}
		return config;
	}
	
	ApnsServiceConnection apnsServiceConnection;
	
	private  ApnsServiceConnection getApnsServiceConnection(){
		if (apnsServiceConnection == null){
			apnsServiceConnection = new ApnsServiceConnection(getConfig());
			}
		return apnsServiceConnection;
		}
	
	/**
	 * Every token gets the same payload. A null list throws here, and an empty list sends an empty
	 * batch, so nothing is pushed.
	 */
	public void send(List<String> tokens,String payload){
		LinkedList<ApnsNotification> notifications = new LinkedList<ApnsNotification>();
		for (String token : tokens) {
			notifications.add(new ApnsNotification(token, payload));
		}
		getApnsServiceConnection().send(notifications);
	}

}
