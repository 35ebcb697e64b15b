/*
 * Pushes notifications through one javapns PushNotificationManager held in a static field, so
 * every instance shares the manager made by the first successful initializeConnection. Each send
 * builds a PushNotificationBigPayload with sound "default" whose alert is the notification's
 * payload string. It passes that payload to sendNotification and prints exceptions rather than
 * throwing them.
 */
package cn.fenrovex.agp.module.mq.ios.apns;

import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;

import java.util.LinkedList;
import java.util.List;

import javapns.devices.Device;
import javapns.devices.implementations.basic.BasicDevice;
import javapns.notification.AppleNotificationServerBasicImpl;
import javapns.notification.PushNotificationBigPayload;
import javapns.notification.PushNotificationManager;
import javapns.notification.PushNotificationPayload;

public class ApnsConnection  {
	protected  static Logger log = LoggerFactory.getLogger(ApnsConnection.class);
	
	/**
	 * Stays null until initialization succeeds, and a failed attempt resets it to null so a later
	 * call can try again.
	 */
	private static PushNotificationManager pushManager = null;
	public void initializeConnection(ApnsConfigure apnsConfigure) {	
		try {
			// Once the manager exists, later calls with other settings change nothing.
			if (pushManager == null) {
				if(apnsConfigure==null){
					apnsConfigure = new ApnsConfigure();
				}
				pushManager =new PushNotificationManager();   
				pushManager.setSslSocketTimeout(apnsConfigure.getSslSocketTimeout());     
				pushManager.setRetryAttempts(apnsConfigure.getRetryAttempts());   
				// The keystore is opened as PKCS12, and host and port come from the
				// configuration's fallbacks.
				pushManager.initializeConnection(new AppleNotificationServerBasicImpl(
		    			apnsConfigure.getKeyStore(), apnsConfigure.getCertificatePassword(),"PKCS12",apnsConfigure.getHost(),apnsConfigure.getPort())); 
			}
		} catch (Exception e) {
			e.printStackTrace();
			pushManager = null;
		}	
	}

	/**
	 * A null list is logged and skipped. If the connection was never set up, each item throws and
	 * the exception is only printed.
	 */
	public void send(final LinkedList<ApnsNotification> notificationBatchQueueLock) {
		if (notificationBatchQueueLock == null) {
			log.info("待发送消息队列不能为空");
			return;
		}
        try {
        	PushNotificationPayload payLoad=null;
        	// One BasicDevice is reused, with its token replaced before each push.
        	BasicDevice device = new BasicDevice();
				// An exception skips only its own notification, and the loop goes on with the rest.
				for (ApnsNotification apnsNotification   : notificationBatchQueueLock) {
				  try {
					device.setToken(apnsNotification.getDeviceToken());
					payLoad = new PushNotificationBigPayload(); 
					payLoad.addAlert(apnsNotification.getPayload());   
					payLoad.addBadge(1);   
					payLoad.addSound("default");	   
					pushManager.sendNotification(device, payLoad);
				  } catch (Exception e) {
					e.printStackTrace();
				  }
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void send(ApnsNotification apnsNotification,List<Device> deviceList) {
		try {
			// The payload is built once and sent to each device. A failure on one device is
			// printed and the rest continue, while a null device list ends the call through the
			// outer catch.
			if(apnsNotification!=null){		  
					PushNotificationPayload payLoad=null;	 
					payLoad = new PushNotificationBigPayload(); 
					payLoad.addAlert(apnsNotification.getPayload()); 
					payLoad.addBadge(1); 
					payLoad.addSound("default");			
						for (Device device : deviceList) {							
						  try {
							pushManager.sendNotification(device, payLoad);
						  } catch (Exception e) {
							e.printStackTrace();
						  }
						}  
				
			}else{
				log.info("待推送内容为空请检查");
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void send(List<ApnsNotification> apnsNotificationList,Device device) {
		try {
			if(device!=null){		  
					PushNotificationPayload payLoad=null;			 
					for (ApnsNotification apnsNotification : apnsNotificationList) {			
						payLoad = new PushNotificationBigPayload(); 
						
						// Each notification uses the list size as its badge, so three
						// notifications each show 3. An exception stops the remaining ones.
						payLoad.addBadge(apnsNotificationList.size()); 
						payLoad.addSound("default");	
						
						payLoad.addAlert(apnsNotification.getPayload()); 
						pushManager.sendNotification(device, payLoad);
					}  
				
			}else{
				log.info("待推送设备为空请检查");
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

   
}
