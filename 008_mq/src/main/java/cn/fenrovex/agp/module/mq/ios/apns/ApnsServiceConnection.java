/*
 * Passes each IServiceConnection send to one ApnsConnection.
 */
package cn.fenrovex.agp.module.mq.ios.apns;

import java.util.LinkedList;
import java.util.List;

import javapns.devices.Device;

public class ApnsServiceConnection implements IServiceConnection {

	public ApnsServiceConnection(ApnsConfigure apnsConfigure)
	{
		// The field initializer has already run, so connection exists here. A failure to
		// initialize is only printed inside ApnsConnection.
		connection.initializeConnection(apnsConfigure);
	}

	private final ApnsConnection connection = new ApnsConnection();
    
	@Override
	public void send(LinkedList<ApnsNotification> notificationBatchQueueLock) {
		connection.send(notificationBatchQueueLock);
	}

	@Override
	public void send(List list,Device device) {
		connection.send(list, device);
	}

	@Override
	public void send(ApnsNotification apnsNotification,List deviceList) {
		connection.send(apnsNotification, deviceList);	
	}

}
