/*
 * Declares three send shapes: a batch of token-payload notifications, several notifications to one
 * device, or one notification to many devices.
 */
package cn.fenrovex.agp.module.mq.ios.apns;

import java.util.LinkedList;
import java.util.List;

import javapns.devices.Device;

public interface IServiceConnection {

	 void send(LinkedList<ApnsNotification> notificationBatchQueueLock);

	 void send(List<ApnsNotification> apnsNotificationList,Device device);

	 void send(ApnsNotification apnsNotification,List<Device> deviceList);

}
